/*
 * Checks what the console builds from its config: the bounds, names, visibility and fill of each
 * element, start-up despite empty or surplus fields, the default buttons when the config file is
 * missing, and the map image painted under the components. Most tests run the console in-process
 * through Console. The test with odd lines runs ICgraph in a JVM of its own through
 * ProgramsTest.Program and checks only that it stays alive and logs.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The start reads the config (or the defaults) and builds the window. */
class StartTest {

    @Test
    void elementsOfTheConfigStandAtTheirBoundsWithTheirNames() throws Exception {
        // Each element line gives its name, then x, y, width and height. A ~ before a name hides
        // the element, and the width written as 090 on Voice goes with a button whose content area
        // is not filled, as the checks below show.
        try (Console c = new Console(Console.IC,
                "PB:Door=1:10:20:90:30:127.0.0.2:24030: # a point",
                "MB:Open:10:60:90:30:c=1:127.0.0.2:22301:: # a message",
                "LL:Hall:10:100:90:20:12:0:0: # a label",
                "XB:Night:10:130:90:30::+Door=1: # a macro",
                "AB:Bell:10:170:90:30:Ringing:bell.wav: # an announcement",
                "CB:~Clear:110:10:90:30::: # a hidden button",
                "VB:Voice:110:50:090:30:Stop:: # a transparent button")) {
            // Each button shows its name as text, and each of these is visible.
            for (String name : new String[] {"Door=1", "Open", "Night", "Bell"}) {
                assertEquals(name, c.button(name).getText());
                assertTrue(c.button(name).isVisible(), name);
            }
            assertEquals(new Rectangle(10, 20, 90, 30), c.button("Door=1").getBounds());
            assertEquals(new Rectangle(10, 60, 90, 30), c.button("Open").getBounds());
            assertEquals(new Rectangle(10, 130, 90, 30), c.button("Night").getBounds());
            assertEquals(new Rectangle(10, 170, 90, 30), c.button("Bell").getBounds());
            // Found by component name, because its text is the thing being checked.
            JLabel hall = Console.find(c.graph.getMyFrame(), JLabel.class, l -> "Hall".equals(l.getName()));
            assertEquals("Hall", hall.getText());
            assertEquals(new Rectangle(10, 100, 90, 20), hall.getBounds());
            // The ~ hides Clear but leaves it filled; only Voice loses its fill.
            assertFalse(c.button("Clear").isVisible());
            assertTrue(c.button("Clear").isContentAreaFilled());
            assertFalse(c.button("Voice").isContentAreaFilled());
            assertEquals(new Rectangle(110, 50, 90, 30), c.button("Voice").getBounds());
            // 600 is the frame width expected with the IC line, while the defaults give 300.
            assertEquals(600, c.graph.getMyFrame().getWidth());
        }
    }

    @Test
    void linesWithEmptyOrSurplusFieldsAreReadAndTheConsoleStarts() throws Exception {
        // Each added line has a field too few, a field too many or an empty field; the child must
        // still finish initialization and log the Long FB line.
        ProgramsTest.Program p = new ProgramsTest.Program("tellevik.ICgraph", Console.write(
                Console.IC.replace(":23030:23040:", ":33030:33040:"),
                "FB:Short:10:10:90:30:Short!:nomap: # no tag and code",
                "FB:Long:110:10:90:30:Long!:nomap:MAP:7:more:fields: # surplus fields",
                "XB:Night:10:50:90:30::+Door=1:: # an empty element",
                "AB:Bell:110:50:90:30:Ringing:bell.wav:: # an empty loop timeout",
                "PB:Door=1:10:90:90:30:127.0.0.2:24030:: # an empty ring file").toString());
        try {
            // The wait also ends if the child dies, so a crash fails at once on isAlive with its
            // output shown.
            Console.waitFor("the console", () -> p.out.toString().contains("end of initialization") || !p.process.isAlive());
            assertTrue(p.process.isAlive(), p.out.toString());
            assertTrue(p.out.toString().contains("FB (Long)"), p.out.toString());
        } finally {
            p.process.destroy();
        }
    }

    @Test
    void withoutConfigFileItStartsOnTheDefaults() throws Exception {
        // absent.cfg is not expected to exist, so the console starts on its defaults: nine hidden
        // buttons, Clear All at 10,10 with size 120x30, and a frame width of 300.
        try (Console c = new Console(Paths.get("absent.cfg"))) {
            for (String name : new String[] {"Clear All", "Start voice", "Mute ON", "Start page", "Show LOG",
                "Show events", "Show table", "Start record", "Show records"}) {
                assertNotNull(c.button(name), name);
                assertFalse(c.button(name).isVisible(), name);
            }
            assertEquals(new Rectangle(10, 10, 120, 30), c.button("Clear All").getBounds());
            assertEquals(300, c.graph.getMyFrame().getWidth());
        }
    }

    @Test
    void theMapIsPaintedBehindTheComponents() throws Exception {
        // A solid red 200x100 map, written as map.png and named in the IC line.
        BufferedImage map = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = map.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 100);
        ImageIO.write(map, "png", new File("map.png"));
        try (Console c = new Console(Console.IC.replace("IC::", "IC:map.png:"))) {
            JComponent pane = (JComponent) c.graph.getMyFrame().getContentPane();
            // The content pane is painted into a 300x300 image on the event dispatch thread; pixel
            // 150,50 lies on the map, while 250,150 lies beyond its 200x100 size.
            BufferedImage shot = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> pane.paint(shot.getGraphics()));
            assertEquals(Color.RED.getRGB(), shot.getRGB(150, 50));
            assertTrue(Color.RED.getRGB() != shot.getRGB(250, 150), "the map ends at its own size");
        }
    }
}
