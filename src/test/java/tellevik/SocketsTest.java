package tellevik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.TextField;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import tellevik.Console.Unit;

/** Paging, message buttons, dynamic labels, RING, DISCOVER and other operators as Sockets carries them, with the test's sockets playing the units. */
class SocketsTest {

    static final String PG = "PG:Page:10:400:90:30:Stop page:100:127.0.0.4:25555:25556:25557: # paging unit";

    static byte[] barp(int type, int id, String reply) {
        ByteBuffer b = ByteBuffer.allocate(41 + reply.length()).order(ByteOrder.LITTLE_ENDIAN);
        b.put("BAR".getBytes(StandardCharsets.ISO_8859_1)).put(5, (byte) type).putShort(22, (short) id);
        b.position(40);
        b.put(reply.getBytes(StandardCharsets.ISO_8859_1));
        return b.array();
    }

    static void assertSilent(Unit unit) throws Exception {
        unit.socket.setSoTimeout(1500);
        assertThrows(SocketTimeoutException.class, unit::receive);
    }

    @Test
    void directMessageReachesItsSocketAndActiveMessageTheActivePointsOnly() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 22301); Unit gate = new Unit("127.0.0.3", 22301);
             Console c = new Console(Console.IC,
                "PB:Door=1:10:10:90:30:127.0.0.2:24030:",
                "PB:Gate=2:110:10:90:30:127.0.0.3:24031:",
                "MB:Open:10:50:90:30:c=1:127.0.0.3:22301:: # direct",
                "MB:Hello:110:50:90:30:c=2:: # active")) {
            c.click("Open");
            assertEquals("c=1", gate.text());
            c.click("Door=1");
            c.click("Hello");
            assertEquals("c=2", door.text());
            assertSilent(gate);
        }
    }

    @Test
    void scheduledMessageIsSentOncePerPeriod() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 22301);
             Console c = new Console(Console.IC, "MB:Tick:10:50:90:30:tick:127.0.0.2:22301:2: # every 2 s")) {
            assertEquals("tick", door.text());
            long first = System.currentTimeMillis();
            assertEquals("tick", door.text());
            long period = System.currentTimeMillis() - first;
            assertTrue(period > 1500 && period < 4000, "period " + period);
        }
    }

    @Test
    void typedPopUpCommandReachesTheTypedSocket() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 22301);
             Console c = new Console(Console.IC, "MB:Other:10:10:90:30:c=0:127.0.0.3:22301::",
                "MB:Cmd:10:50:90:30:&&&:: # typed command", "MB:Cmd2:110:50:90:30:&&&::")) {
            c.click("Cmd");
            Console.waitFor("the pop-up", () -> Console.find(TextField.class, f -> f.isShowing()) != null);
            Console.find(TextField.class, f -> f.isShowing()).setText("c=7:127.0.0.2:22301:");
            Console.click(Console.find(JButton.class, b -> "SEND".equals(b.getText())));
            assertEquals("c=7", door.text());
            c.click("Cmd2");
            Console.waitFor("its own pop-up", () -> c.graph.pars.getMessagesParam(2).PopUpFrame.isShowing());
        }
    }

    @Test
    void ringDatagramRingsThePoint() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 22301);
             Console c = new Console(Console.IC, "PB:Door=1:10:10:90:30:127.0.0.2:24030:")) {
            door.send("RING".getBytes(StandardCharsets.ISO_8859_1), 23040);
            Console.waitFor("the ring", () -> c.point("Door=1").isRinged());
            Console.waitFor("magenta", () -> c.button("Door=1").getForeground() == Color.MAGENTA);
        }
    }

    @Test
    void barpStatusResolvesDynamicPointAndFillsItsDynamicLabel() throws Exception {
        try (Unit gate = new Unit("127.0.0.3", 22301);
             Console c = new Console(Console.IC, PG, "PB:Gate=2:10:10:90:30::24031:",
                "LL:/Gate=2/<T>:10:50:200:20:12:0:0: # reply of the gate")) {
            assertEquals(null, c.point("Gate=2").getIp()[0]);
            gate.send(barp(0, 2, "state <T>open</T>"), 25557);
            InetAddress unit = InetAddress.getByName("127.0.0.3");
            Console.waitFor("the IP", () -> unit.equals(c.point("Gate=2").getIp()[0]));
            JLabel label = Console.find(c.graph.getMyFrame(), JLabel.class, l -> "/Gate=2/<T>".equals(l.getName()));
            Console.waitFor("the reply", () -> "open".equals(label.getText()));
            gate.send(barp(0, 2, "</T> state <T>shut</T>"), 25557);
            Console.waitFor("the reply after an end tag", () -> "shut".equals(label.getText()));
        }
    }

    @Test
    void discoverGoesToTheBroadcastAddressAndLostRepliesAreReported() throws Exception {
        System.setProperty("tellevik.broadcast", "127.0.0.3");
        try (Unit gate = new Unit("127.0.0.3", 22301);
             Console c = new Console(Console.IC.replace(":23040:0:", ":23040:1:"), PG, "PB:Gate=2:10:10:90:30::24031:")) {
            assertEquals("c=65535", gate.text());
            gate.send(barp(0, 2, ""), 25557);
            Console.waitFor("the IP", () -> c.point("Gate=2").getIp()[0] != null);
            Console.waitFor("the lost reply", () -> c.point("Gate=2").getIp()[0] == null);
            assertTrue(c.graph.GetLogstate().getText().contains("lost remote DISCOVER reply from [Gate=2]"));
        } finally {
            System.clearProperty("tellevik.broadcast");
        }
    }

    @Test
    void barpRingRequestRingsThePointAndPageCommandsCarryTheActivePoints() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 22301); Unit pager = new Unit("127.0.0.4", 25556);
             Console c = new Console(Console.IC, PG, "PB:Door=1:10:10:90:30:127.0.0.2:24030:",
                "PB:Gate=2:110:10:90:30:127.0.0.3:24031:", "PB:Hall=9:210:10:90:30:127.0.0.5:24032:")) {
            door.send(barp(0x81, 1, ""), 25557);
            Console.waitFor("the ring", () -> c.point("Door=1").isRinged());
            c.click("Gate=2");
            c.click("Hall=9");
            c.click("Page");
            byte[] command = pager.receive();
            assertEquals("BAR", new String(command, 0, 3, StandardCharsets.ISO_8859_1));
            assertEquals(3, command[5]);
            assertEquals(25555, ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN).getShort(26));
            byte[] bitmap = new byte[128];
            bitmap[0] = 0x40; // ID 2
            bitmap[1] = (byte) 0x80; // ID 9
            assertArrayEquals(bitmap, java.util.Arrays.copyOfRange(command, 40, 168));
        }
    }

    @Test
    void operatorsExchangeStateRingAndTalk() throws Exception {
        try (Unit desk = new Unit("127.0.0.5", 23040);
             Console c = new Console(Console.IC, "VB:Start voice:10:50:90:30:Stop voice::",
                "PB:*Desk=5:10:10:90:30:127.0.0.5:23030:",
                "PB:Door=1:110:10:90:30:127.0.0.2:24030:", "PB:Gate=2:210:10:90:30:127.0.0.3:24031:")) {
            assertEquals("<STATE>\0", desk.text());
            desk.send("<RING+>\u0001".getBytes(StandardCharsets.ISO_8859_1), 23040);
            Console.waitFor("the ring", () -> c.point("Door=1").isRinged());
            c.click("Door=1");
            c.click("Start voice");
            assertEquals("<TALK+>\u0001", desk.text());
            desk.send("<STATE>\0".getBytes(StandardCharsets.ISO_8859_1), 23040);
            assertEquals("<RING+>\u0001", desk.text());
            assertEquals("<TALK+>\u0001", desk.text());
            desk.send("<TALK+>\u0002".getBytes(StandardCharsets.ISO_8859_1), 23040);
            Console.waitFor("busy", () -> c.point("Gate=2").isBusy());
            c.click("Gate=2");
            assertTrue(!c.point("Gate=2").isActive(), "a busy point ignores clicks");
            desk.send("<TALK->\u0002".getBytes(StandardCharsets.ISO_8859_1), 23040);
            Console.waitFor("not busy", () -> !c.point("Gate=2").isBusy());
        }
    }
}
