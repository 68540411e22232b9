/*
 * Runs the console in-process through Console, with config lines written in each test, and checks
 * the Swing components it builds. It covers what an XB macro changes, how a macro fires when a log
 * line matches its text, and how an FB button blinks and shows its matching error lines. Each test
 * closes its Console through try-with-resources. The first and last tests also touch files in the
 * working directory: pic.png is written, and ICgraph.ERR is deleted first.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

/** Labels, macros and fault buttons. */
class MacroLabelFaultTest {

    /**
     * Finds a label by its component name, not its text, because the image label has empty text
     * and the macro overwrites the text of Hall.
     */
    JLabel label(Console c, String name) {
        return Console.find(c.graph.getMyFrame(), JLabel.class, l -> name.equals(l.getName()));
    }

    @Test
    void macroAppliesItsElementsToEveryKind() throws Exception {
        // Writes a black 20x20 PNG into the working directory so that the LL line naming pic.png
        // shows an icon; the label is then checked for an icon and empty text.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File("pic.png"));
        // Apply carries one element of each kind: + and - make Door and Gate active or passive, =
        // shows the hidden point, and ~ hides Open. The #name#n=value elements change one property
        // each, as the checks below show: #Bell#1=222 sets the x of Bell to 222, #Clear#3 sets a
        // width, #Night#4 sets a height, #Open#7 sets a port and #Gate=2#11 sets the foreground.
        try (Console c = new Console(Console.IC,
                "PB:Door=1:10:10:90:30:127.0.0.2:24030:", "PB:Gate=2:110:10:90:30:127.0.0.3:24031:",
                "PB:~Hidden=3:210:10:90:30:127.0.0.5:24032:", "MB:Open:10:50:90:30:c=1:127.0.0.2:22301::",
                "LL:Hall:10:90:300:20:12:0:0:", "LL:pic.png:10:400:20:20:12:0:0: # an image",
                "AB:Bell:10:130:90:30:Ringing:bell.wav:", "CB:Clear:110:130:90:30:::",
                "LB:Show LOG:210:130:90:30:Hide LOG::", "LW:log:10:300:300:60::0:16777215:", "SV:sv:500:10:20:200:::",
                "TW:tab:310:200:150:60:12:0:16777215:",
                "XB:Night:110:170:90:30:: # no elements",
                "XB:Apply:10:170:90:30::+Door=1:-Gate=2:=Hidden=3:~Open:#Hall#0=On <DATE> at <TIME>:#Bell#1=222:"
                    + "#Clear#3=99:#log#2=333:#tab#2=230:#Night#4=44:#sv#1=480:#Open#7=22302:#Gate=2#11=255:")) {
            assertNotNull(label(c, "pic.png").getIcon());
            assertEquals("", label(c, "pic.png").getText());
            // This click makes Gate active first, so that -Gate=2 has something to turn passive.
            c.click("Gate=2");
            c.click("Apply");
            assertTrue(c.point("Door=1").isActive());
            assertFalse(c.point("Gate=2").isActive());
            assertTrue(c.button("Hidden=3").isVisible());
            assertFalse(c.button("Open").isVisible());
            // The date and time placeholders must become two-digit fields, as dd/dd/dd and
            // dd:dd:dd; on failure the message shows the actual text.
            assertTrue(label(c, "Hall").getText().matches("On \\d\\d/\\d\\d/\\d\\d at \\d\\d:\\d\\d:\\d\\d"), label(c, "Hall").getText());
            assertEquals(222, c.button("Bell").getX());
            assertEquals(99, c.button("Clear").getWidth());
            assertEquals(333, c.graph.GetLogstate().getY());
            assertEquals(44, c.button("Night").getHeight());
            assertEquals(230, Console.find(c.graph.getMyFrame(), java.awt.List.class, l -> true).getY());
            assertEquals(480, Console.find(c.graph.getMyFrame(), JScrollBar.class, s -> true).getX());
            // Index 0 is Open, the only MB line, whose port 22301 was replaced by #Open#7=22302.
            assertEquals(22302, c.graph.pars.getMessagesParam(0).getPort()[0]);
            // Color(255) is pure blue as an RGB int, the value that #Gate=2#11=255 sets.
            assertEquals(new Color(255), c.button("Gate=2").getForeground());
        }
    }

    @Test
    void macroFiresFromAMatchingLogLine() throws Exception {
        // The trigger text of Auto is clicked PB [Gate=2]. Clicking Gate writes that line to the
        // log, which runs ~Open without anyone clicking Auto.
        try (Console c = new Console(Console.IC, "PB:Gate=2:110:10:90:30:127.0.0.3:24031:",
                "MB:Open:10:50:90:30:c=1:127.0.0.2:22301::", "XB:Auto:10:170:90:30:clicked PB [Gate=2]:~Open:")) {
            assertTrue(c.button("Open").isVisible());
            c.click("Gate=2");
            assertFalse(c.button("Open").isVisible());
        }
    }

    @Test
    void faultButtonsBlinkOnErrorsAndShowTheErrorsOfTheirPattern() throws Exception {
        // Deletes ICgraph.ERR first, so the test starts without errors that earlier runs left in
        // that file.
        new File("ICgraph.ERR").delete();
        // Naming a map file that does not exist makes the console report a MAP error with code 7,
        // which matches the pattern, tag and code of this FB line.
        try (Console c = new Console(Console.IC.replace("IC::", "IC:nomap.png:"), "FB:Faults:10:10:90:30:Faults!:nomap:MAP:7:",
                "LL:/Door=1/<T>:10:50:200:20:12:0:0:", "PB:Door=1:110:10:90:30:127.0.0.2:24030:")) {
            Set<Color> seen = new HashSet<>();
            // Samples the background 30 times over about 3 s, because a single sample would catch
            // only one of the alternating colours.
            for (int i = 0; i < 30; i++) {
                seen.add(c.button("Faults").getBackground());
                Thread.sleep(100);
            }
            assertTrue(seen.containsAll(Set.of(Color.RED, Color.ORANGE)), "blinks: " + seen);
            c.click("Faults");
            // Clicking the button shows the error text, and each of its lines must contain nomap,
            // the pattern of this button.
            String shown = c.graph.getLogger().GetERRframeText();
            assertTrue(shown.contains("{ICG_MAP #7 } > possible wrong name or path for map file: nomap.png"), shown);
            for (String line : shown.split("\n")) {
                assertTrue(line.contains("nomap"), line);
            }
            // After the click and 1.5 s, the button is expected to rest on orange instead of
            // blinking.
            Thread.sleep(1500);
            assertEquals(Color.ORANGE, c.button("Faults").getBackground());
        }
    }
}
