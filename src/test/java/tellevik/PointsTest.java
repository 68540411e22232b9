/*
 * Drives the point buttons of an in-process console: clicks and their colours, the arrow, Enter
 * and Escape keys, Clear, and the log, table and events windows with their Show/Hide buttons. Unit
 * objects listen on the addresses named in the config, so a test can read what the console sends
 * to a point or to the pager. POINTS holds two single points and a group, All, made of both, and
 * several tests reuse them.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tellevik.Console.Unit;

/** The point buttons and their keys, Clear, the log, table and events windows. */
class PointsTest {

    /**
     * After the name come x, y, width and height, then an IP and a port; All lists Door=1 and
     * Gate=2 in place of an address.
     */
    static final String[] POINTS = {"PB:Door=1:10:10:90:30:127.0.0.2:24030:", "PB:Gate=2:110:10:90:30:127.0.0.3:24031:",
        "PB:All:210:10:90:30:Door=1::Gate=2:: # a group"};

    /**
     * Dispatches a KEY_PRESSED event with no modifiers straight to the button on the event
     * dispatch thread, and waits until it is handled, so the next line sees its effect.
     */
    static void key(JButton b, int code) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                code, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void clicksToggleThePointsAndTheirColoursButNotABusyOne() throws Exception {
        // The point marked with * and carrying this host's own address is the console itself; it
        // is expected to be red and to stay passive when clicked.
        String me = "PB:*Me=7:310:10:90:30:" + InetAddress.getLocalHost().getHostAddress() + ":23030: # this console";
        try (Console c = new Console(Console.IC, POINTS[0], POINTS[1], POINTS[2], me)) {
            JButton door = c.button("Door=1");
            // Waits for the light grey of a passive point before checking the other colours: black
            // text for a single point, blue for the group.
            Console.waitFor("passive colours", () -> door.getBackground() == Color.LIGHT_GRAY);
            assertEquals(Color.BLACK, door.getForeground());
            assertEquals(Color.BLUE, c.button("All").getForeground());
            assertEquals(Color.RED, c.button("Me=7").getBackground());
            // Each click toggles the point: the first makes it active and yellow, the second
            // passive and light grey again.
            c.click("Door=1");
            assertTrue(c.point("Door=1").isActive());
            assertEquals(Color.YELLOW, door.getBackground());
            c.click("Door=1");
            assertFalse(c.point("Door=1").isActive());
            assertEquals(Color.LIGHT_GRAY, door.getBackground());
            c.click("Me=7");
            assertFalse(c.point("Me=7").isActive());
            assertEquals(Color.RED, c.button("Me=7").getBackground());
        }
    }

    @Test
    void arrowsMoveTheFocusEscapeClearsAndEnterSendsTheFirstMessage() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 22301);
             Console c = new Console(Console.IC, "MB:Hello:10:50:90:30:c=2:: # active", "CB:Clear:110:50:90:30:::",
                POINTS[0], POINTS[1], POINTS[2])) {
            JButton first = c.button("Door=1");
            // Focus is requested on the event dispatch thread and then awaited, because the key
            // presses below rely on Door having it.
            SwingUtilities.invokeAndWait(first::requestFocus);
            Console.waitFor("the focus", first::hasFocus);
            // Down moves the focus from Door to the next point button, Gate, and Up moves it back.
            key(first, KeyEvent.VK_DOWN);
            Console.waitFor("the focus on the next point", () -> c.button("Gate=2").hasFocus());
            key(c.button("Gate=2"), KeyEvent.VK_UP);
            Console.waitFor("the focus back", first::hasFocus);
            // Door is made active so that Enter sends the first MB line, Hello, to it; the unit
            // then reads c=2.
            c.click("Door=1");
            key(first, KeyEvent.VK_ENTER);
            assertEquals("c=2", door.text());
            c.click("Gate=2");
            // Escape, pressed on Door while both points are active, makes both passive.
            key(first, KeyEvent.VK_ESCAPE);
            assertFalse(c.point("Door=1").isActive());
            assertFalse(c.point("Gate=2").isActive());
        }
    }

    @Test
    void clearMakesAllPassiveTellsForcedPointsAndStopsTheActiveOnes() throws Exception {
        // Gate's unit and the pager unit of SocketsTest.PG listen, so the test can read the
        // message Clear sends to Gate and the datagram it sends to the pager.
        try (Unit gate = new Unit("127.0.0.3", 22301); Unit pager = new Unit("127.0.0.4", 25556);
             Console c = new Console(Console.IC, SocketsTest.PG, "CB:Clear:10:50:90:30:::", POINTS[0], POINTS[1])) {
            c.click("Door=1");
            c.point("Gate=2").setForce(true); // nothing in this program forces a point: the test does
            c.point("Door=1").setRinged(true);
            // Clear must send c=84 to the forced point Gate and send the pager a datagram with 8
            // at offset 5 (where barp puts the type) and the short 1 at offset 24. It must also
            // reset active, forced and ringed on both points.
            c.click("Clear");
            assertEquals("c=84", gate.text());
            byte[] stop = pager.receive();
            assertEquals(8, stop[5]);
            assertEquals(1, ByteBuffer.wrap(stop).order(ByteOrder.LITTLE_ENDIAN).getShort(24));
            for (String p : new String[] {"Door=1", "Gate=2"}) {
                assertFalse(c.point(p).isActive() || c.point(p).isForce() || c.point(p).isRinged(), p);
            }
        }
    }

    @Test
    void windowsShowAndHideAndKeepUpWithThePoints() throws Exception {
        try (Console c = new Console(Console.IC, POINTS[0], POINTS[1],
                "LB:Show LOG:10:50:90:30:Hide LOG::", "LW:log:10:300:500:100::0:16777215:",
                "TB:Show table:110:50:90:30:Hide table::", "TW::10:100:200:60:12:0:16777215:",
                "EB:Show events:210:50:90:30:Hide events::", "EW::250:100:250:80:12:0:16777215:")) {
            // The table and events lists are told apart by their item counts at start, 2 and 4.
            TextArea log = c.graph.GetLogstate();
            java.awt.List table = Console.find(c.graph.getMyFrame(), java.awt.List.class, l -> l.getItemCount() == 2);
            java.awt.List events = Console.find(c.graph.getMyFrame(), java.awt.List.class, l -> l.getItemCount() == 4);
            assertFalse(log.isVisible() || table.isVisible() || events.isVisible());
            c.click("Show LOG");
            c.click("Show table");
            c.click("Show events");
            assertTrue(log.isVisible() && table.isVisible() && events.isVisible());
            assertEquals("Hide table", c.button("Show table").getText());
            assertEquals("Door=1 > passive", table.getItem(0));
            // select alone fires no ItemEvent in AWT, so the event is dispatched by hand on the
            // event dispatch thread, as a user's pick would send it; this makes Gate active.
            SwingUtilities.invokeAndWait(() -> {
                table.select(1);
                table.dispatchEvent(new ItemEvent(table, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
            });
            assertTrue(c.point("Gate=2").isActive());
            Console.waitFor("the table", () -> "Gate=2 > active".equals(table.getItem(1)));
            // The newest event comes first: after Door is clicked, its line is at index 0, and
            // Gate's line, from the table pick, is at index 1.
            c.click("Door=1");
            Console.waitFor("the events", () -> events.getItem(0).endsWith(" > Door=1 > active")
                    && events.getItem(1).endsWith(" > Gate=2 > active"));
            // From character 9 on, the log text must begin with {ICG_INFO} >, the form the test
            // takes as the latest line standing on top.
            assertTrue(log.getText().startsWith(log.getText().substring(0, 9) + "{ICG_INFO} >"), "latest log line first");
            // A second click on each button, now labelled Hide, hides its window again.
            c.click("Show LOG");
            c.click("Show table");
            c.click("Show events");
            assertFalse(log.isVisible() || table.isVisible() || events.isVisible());
        }
    }
}
