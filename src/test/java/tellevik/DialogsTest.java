/*
 * Edits the configuration through the popup-menu dialogs, checks the exact lines each Save writes
 * back to the config file, then restarts and checks the reloaded window and parameters. Each test
 * writes its own config with Console.write, opens a dialog through Console.menu, fills fields with
 * type() and presses dialog buttons by their text. restart() picks the Restart menu item and waits
 * for a condition the new values meet, since the reload completes in the program's own time.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tellevik.Console.Unit;

/** The configuration dialogs of the popup menu, and its Restart. */
class DialogsTest {

    static List<String> lines(Path config) throws Exception {
        // Blank lines are dropped so comparisons ignore them.
        return Files.readAllLines(config, StandardCharsets.ISO_8859_1).stream().filter(l -> !l.isEmpty()).collect(Collectors.toList());
    }

    static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            // postActionEvent notifies the field's action listeners, as pressing Enter would.
            field.postActionEvent();
        });
    }

    static void press(Container dialog, String text) throws Exception {
        // Finds the button by its visible text; a missing button gives null, and the click then
        // throws.
        Console.click(Console.find(dialog, JButton.class, b -> text.equals(b.getText())));
    }

    void restart(Console c, String until, Console.Check done) throws Exception {
        c.menu("Restart");
        Console.waitFor(until, done);
    }

    @Test
    void icDialogSavesTheIcLineAndRestartReadsItBack() throws Exception {
        Path config = Console.write(Console.IC, "CB:Clear:10:10:90:30::: # clear");
        try (Console c = new Console(config)) {
            c.menu("Main IC config...");
            type(c.graph.getIcDialog().getWf(), "640");
            press(c.graph.getIcDialog(), "Save IC config");
            // Changing the width to 640 alters only the third field of the IC line.
            assertEquals("IC::640:500:P8000:U:23030:23040:0:22301:::Test: # test console", lines(config).get(0));
            // The dialog reference is null after a save.
            assertNull(c.graph.getIcDialog());
            restart(c, "the new width", () -> c.graph.getMyFrame().getWidth() == 640);
            // The CB button is still shown after the reload.
            assertTrue(c.button("Clear").isVisible());
        }
    }

    @Test
    void tbDialogSavesButtonWindowLabelAndAnnouncementDeletesAndAdds() throws Exception {
        Path config = Console.write(Console.IC, "CB:Clear:10:10:90:30::: # clear", "LB:Show LOG:110:10:90:30:Hide LOG:: # log button",
                "LW:log:10:300:300:60::0:16777215: # log", "LL:Hall:10:90:300:20:12:0:0: # hall",
                "LL:Gone:10:120:300:20:12:0:0: # gone", "AB:Bell:10:130:90:30:Ringing:bell.wav: # bell",
                "AB:Loop:110:130:90:30:Looping:bell.wav:300: # loop");
        try (Console c = new Console(config)) {
            // Each entry is a menu path; the dialog opened by each one gets 250 as its X.
            String[][] edits = {{"Clear Button..."}, {"Log Window..."}, {"Labels...", "Hall"}, {"Announce Buttons...", "Bell"}, {"Announce Buttons...", "Loop"}};
            for (String[] menu : edits) {
                c.menu(menu);
                type(c.graph.getTbDialog().getXf(), "250");
                press(c.graph.getTbDialog(), "Save");
            }
            c.menu("Labels...", "Gone");
            // Delete comments the line out with a leading # rather than removing it, as the
            // expected lines show.
            press(c.graph.getTbDialog(), "Delete");
            // The new label is appended with X and Y 0, the typed width and the default height 30.
            c.menu("Labels...", "New label...");
            type(c.graph.getTbDialog().getNm(), "Fresh");
            type(c.graph.getTbDialog().getWf(), "90");
            press(c.graph.getTbDialog(), "Save");
            assertEquals(List.of(Console.IC, "CB:Clear:250:10:90:30::: # clear", "LB:Show LOG:110:10:90:30:Hide LOG:: # log button",
                    "LW:log:250:300:300:60::0:16777215: # log", "LL:Hall:250:90:300:20:12:0:0: # hall",
                    "#LL:Gone:10:120:300:20:12:0:0: # gone", "AB:Bell:250:130:90:30:Ringing:bell.wav: # bell",
                    "AB:Loop:250:130:90:30:Looping:bell.wav:300: # loop",
                    "LL:Fresh:0:0:90:30:::: #"), lines(config));
            restart(c, "the new bounds", () -> c.button("Clear").getX() == 250 && c.button("Loop") != null
                    && Console.find(c.graph.getMyFrame(), JLabel.class, l -> "Fresh".equals(l.getName())) != null);
            assertEquals(250, c.button("Bell").getX());
            // The second announcement's timeout is still 300 after its X edit.
            assertEquals(300, c.graph.pars.getAnnParam(1).getTimeout(), "still looping");
            assertEquals(250, c.graph.GetLogstate().getX());
            assertEquals(new Rectangle(250, 90, 300, 20), Console.find(c.graph.getMyFrame(), JLabel.class, l -> "Hall".equals(l.getName())).getBounds());
            // The commented-out line produces no label.
            assertNull(Console.find(c.graph.getMyFrame(), JLabel.class, l -> "Gone".equals(l.getName())));
            assertEquals(new Rectangle(0, 0, 90, 30), Console.find(c.graph.getMyFrame(), JLabel.class, l -> "Fresh".equals(l.getName())).getBounds());
        }
    }

    @Test
    void mbDialogSavesActiveDirectWithANewSocketAndLocalMessages() throws Exception {
        Path config = Console.write(Console.IC, "MB:Open:10:50:90:30:c=1:127.0.0.2:22301:: # open",
                "MB:Hello:110:50:90:30:c=2:: # hello", "MB:Echo:210:50:90:30:>echo <NAME>:: # echo");
        try (Unit added = new Unit("127.0.0.9", 22309); Console c = new Console(config)) {
            c.menu("Message Buttons...", "Hello");
            type(c.graph.getMbDialog().getXf(), "150");
            press(c.graph.getMbDialog(), "Save");
            c.menu("Message Buttons...", "Echo");
            press(c.graph.getMbDialog(), "Save");
            c.menu("Message Buttons...", "Open");
            JButton edit = Console.find(c.graph.getMbDialog(), JButton.class, b -> "Edit".equals(b.getText()));
            // invokeLater, because the modal dialog would block invokeAndWait until it closed.
            SwingUtilities.invokeLater(edit::doClick); // the sockets dialog is modal
            Console.waitFor("the sockets dialog", () -> Console.find(JDialog.class, d -> d.isShowing()) != null);
            JDialog sockets = Console.find(JDialog.class, d -> d.isShowing());
            SwingUtilities.invokeAndWait(() -> {
                Console.find(sockets, JComboBox.class, b -> true).setSelectedItem("127.0.0.9");
                // The port field is the text field placed directly on the dialog's content pane.
                Console.find(sockets, JTextField.class, f -> f.getParent() == sockets.getContentPane()).setText("22309");
            });
            press(sockets, "Add Socket");
            press(sockets, "OK");
            // The added socket is appended to the direct field after the existing one.
            assertEquals("127.0.0.2:22301:127.0.0.9:22309:", c.graph.getMbDialog().getDr().getText());
            press(c.graph.getMbDialog(), "Save");
            // Saving Open adds the new socket and a trailing 0 field, Hello moves to X 150, and
            // Echo's line is unchanged.
            assertEquals(List.of(Console.IC, "MB:Open:10:50:90:30:c=1:127.0.0.2:22301:127.0.0.9:22309:0: # open",
                    "MB:Hello:150:50:90:30:c=2:: # hello", "MB:Echo:210:50:90:30:>echo <NAME>:: # echo"), lines(config));
            restart(c, "the new bounds", () -> c.button("Hello") != null && c.button("Hello").getX() == 150);
            c.click("Open");
            // After the restart, Open's message also reaches the socket added in the dialog.
            assertEquals("c=1", added.text());
            // Echo's leading > makes message 2 local.
            assertTrue(c.graph.pars.getMessagesParam(2).isLocal());
        }
    }

    @Test
    void localMessageDialogShowsTheLineWithoutItsMarkAndCancelLeavesTheProgramToRun() throws Exception {
        Path touched = Paths.get("touched.txt");
        Files.deleteIfExists(touched);
        try (Console c = new Console(Console.IC, "MB:Touch:10:50:90:30:>touch touched.txt:: # touch")) {
            // Done twice to show that cancelling leaves the line as it was.
            for (int i = 0; i < 2; i++) {
                c.menu("Message Buttons...", "Touch");
                // The field shows the command without its leading >.
                assertNotNull(Console.find(c.graph.getMbDialog(), JTextField.class, f -> "touch touched.txt".equals(f.getText())));
                press(c.graph.getMbDialog(), "Cancel dialog");
            }
            c.click("Touch");
            // Clicking the button still runs the command after both cancels.
            Console.waitFor("the program's file", () -> Files.exists(touched));
        }
    }

    @Test
    void pbDialogSavesIndividualGroupAndMasterPointsAndAddsANewOne() throws Exception {
        Path config = Console.write(Console.IC, "PB:Door=1:10:10:90:30:127.0.0.2:24030: # door",
                "PB:Gate=2:110:10:90:30:127.0.0.3:24031:+bell.wav: # gate", "PB:All:210:10:90:30:Door=1::Gate=2:: # group",
                "PB:*Desk=5:310:10:90:30:127.0.0.5:23030: # desk");
        try (Console c = new Console(config)) {
            for (String point : new String[] {"Gate=2", "All", "Desk=5"}) {
                c.menu("Point Buttons...", point);
                // Moves an individual, a group and a master point to Y 60.
                type(c.graph.getPbDialog().getYf(), "60");
                press(c.graph.getPbDialog(), "Save");
            }
            c.menu("Point Buttons...", "New individual...");
            type(c.graph.getPbDialog().getNm(), "Fresh=4");
            type(c.graph.getPbDialog().getWf(), "90");
            press(c.graph.getPbDialog(), "Save");
            // The new point is appended with empty address fields; Desk keeps its leading *.
            assertEquals(List.of(Console.IC, "PB:Door=1:10:10:90:30:127.0.0.2:24030: # door",
                    "PB:Gate=2:110:60:90:30:127.0.0.3:24031:+bell.wav: # gate", "PB:All:210:60:90:30:Door=1::Gate=2:: # group",
                    "PB:*Desk=5:310:60:90:30:127.0.0.5:23030: # desk", "PB:Fresh=4:0:0:90:30::: #"), lines(config));
            restart(c, "the new point", () -> c.button("Fresh=4") != null);
            assertEquals(60, c.button("All").getY());
            // Gate's +bell.wav field is expected to read back as ring action 1.
            assertEquals(1, c.point("Gate=2").getRingAction());
            // The leading * makes Desk an operator point.
            assertTrue(c.point("Desk=5").isOperatorPoint());
            // A point saved without an address is expected to read back -2 as its first getIpJ
            // value.
            assertEquals(-2, c.point("Fresh=4").getIpJ()[0]);
            assertFalse(c.point("All").isOperatorPoint());
        }
    }
}
