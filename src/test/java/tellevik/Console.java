/*
 * Starts a whole ICgraph from a config file and gives tests ways to drive and inspect it: clicking
 * buttons by name, following popup menu paths, finding components, waiting for conditions and
 * exchanging datagrams through Unit sockets. The constructor shows the frame, runs ICgraph on its
 * own thread and starts the audio player. close() turns voice and page off, sets disconnect-all so
 * that thread can end, joins it for up to 5 s, disconnects the paging sockets, closes the audio
 * formats and disposes of every window. Tests open Units before the Console in try-with-resources,
 * so the Console closes first.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts ICgraph as its main does, with a config file the test writes, and drives its
 * window; units are the test's own UDP sockets on 127.0.0.x. Console ports: voice 23030, ring 23040,
 * paging status 25557; units listen on command port 22301.
 */
final class Console implements AutoCloseable {

    /**
     * The default IC line; several tests replace its voice fields with String.replace.
     */
    static final String IC = "IC::600:500:P8000:U:23030:23040:0:22301:::Test: # test console";
    private static int serial;

    final ICgraph graph;
    private final Thread loop;

    Console(String... lines) throws Exception {
        this(write(lines));
    }

    Console(Path config) throws Exception {
        graph = new ICgraph("Tellevik graph Intercom (" + Misc.getVersion() + ")", config.toString());
        graph.getMyFrame().setVisible(true);
        // ICgraph runs as a Runnable on this thread, and close() joins it.
        loop = new Thread(graph);
        loop.start();
        graph.startAudioPlayThread();
    }

    static Path write(String... lines) throws Exception {
        // Numbered file names keep configs from different Consoles in one JVM apart.
        return Files.write(Paths.get("test" + (++serial) + ".cfg"), Arrays.asList(lines), StandardCharsets.ISO_8859_1);
    }

    public void close() throws Exception {
        graph.setVoiceMode(false);
        graph.setPageMode(false);
        // AudioPlayer's loop stops on this same flag.
        graph.misc.setDisconnectAll(true);
        // Returns after 5 s even if the thread has not ended, without failing the test.
        loop.join(5000);
        graph.getSockets().uDPDisconnect(graph.getPageParameter());
        graph.audioFormats.close();
        // Disposes of every window, dialogs included, on the event thread.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    JButton button(String name) {
        // Matches the component name rather than the text, so a button can still be found after
        // its text has changed, for example from Bell to Ringing.
        return find(graph.getMyFrame(), JButton.class, b -> name.equals(b.getName()));
    }

    void click(String name) throws Exception {
        click(button(name));
    }

    static void click(AbstractButton b) throws Exception {
        // invokeAndWait returns only after the click's listeners have run on the event thread.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Opens the popup menu as a right click on the window does, and clicks the item at the end of the path. */
    void menu(String... path) throws Exception {
        menu(graph.getMyFrame(), path);
    }

    static void menu(JFrame f, String... path) throws Exception {
        // A right button press 5 pixels inside the bottom right corner, marked as a popup trigger.
        SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, f.getWidth() - 5, f.getHeight() - 5, 1, true, MouseEvent.BUTTON3)));
        JMenuItem item = find(JMenuItem.class, m -> m.isShowing() && path[0].equals(m.getText()));
        for (int i = 1; i < path.length; i++) {
            String text = path[i];
            // Each later name is looked up among the previous menu's items; a missing name throws
            // NoSuchElementException from get().
            item = (JMenuItem) Arrays.stream(((JMenu) item).getMenuComponents())
                    .filter(m -> m instanceof JMenuItem && text.equals(((JMenuItem) m).getText())).findFirst().get();
        }
        click(item);
    }

    Point point(String name) {
        return graph.pars.getPointsParam(graph.pars.getPoint(name));
    }

    /** The first component of that class that the test accepts, in any window. */
    static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        for (Window w : Window.getWindows()) {
            // Checks the window itself first, then searches its components.
            T found = type.isInstance(w) && test.test(type.cast(w)) ? type.cast(w) : find(w, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
        // Depth first, in component order, so the first match in the tree wins.
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A condition that the program meets in its own time; an exception while it changes counts as not yet. */
    interface Check {
        boolean done() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!met(check)) {
            // Fails after 15 s of checks 50 ms apart, naming what was awaited.
            assertTrue(System.currentTimeMillis() < end, "waited in vain for " + what);
            Thread.sleep(50);
        }
    }

    private static boolean met(Check check) {
        try {
            return check.done();
        } catch (Exception e) {
            return false;
        }
    }

    /** A unit: the test's own UDP socket at 127.0.0.x. */
    static final class Unit implements AutoCloseable {
        final DatagramSocket socket;

        Unit(String address, int port) throws Exception {
            // Created unbound so that SO_REUSEADDR can be set before the bind.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, port));
            // A receive with nothing to read throws SocketTimeoutException after 8 s, which fails
            // the test.
            socket.setSoTimeout(8000);
        }

        byte[] receive() throws Exception {
            // Datagrams longer than 4000 bytes are cut to fit the buffer.
            DatagramPacket p = new DatagramPacket(new byte[4000], 4000);
            socket.receive(p);
            return Arrays.copyOf(p.getData(), p.getLength());
        }

        String text() throws Exception {
            return new String(receive(), StandardCharsets.ISO_8859_1);
        }

        void send(byte[] data, int port) throws Exception {
            // Sent from this unit's bound address to the given loopback port.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }

        public void close() {
            socket.close();
        }
    }
}
