package tellevik;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Test helper, run as a process of its own: starts a program's main and plays its user.
 * Arguments: "password" TEXT (types TEXT into each startup password window) or "exit" TITLE
 * (clicks Exit in the popup menu of the window with that title), then the main class and its arguments.
 */
public final class Drive {

    public static void main(String[] args) throws Exception {
        // The user runs beside the program's main, which may never return; as a daemon it cannot
        // keep the process alive once the program ends.
        Thread user = new Thread(() -> act(args[0], args[1]));
        user.setDaemon(true);
        user.start();
        // The cast makes the copied array the single String[] argument rather than spreading it as
        // varargs.
        Class.forName(args[2]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
    }

    private static void act(String action, String value) {
        Set<Window> done = new HashSet<>();
        try {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // A window is handled once: done.add fails for one seen before.
                    if (!(w instanceof JFrame) || !w.isShowing() || !done.add(w)) {
                        continue;
                    }
                    String title = ((JFrame) w).getTitle();
                    if (action.equals("password") && "Startup password".equals(title)) {
                        JPasswordField field = Console.find(w, JPasswordField.class, f -> true);
                        SwingUtilities.invokeAndWait(() -> field.setText(value));
                        Console.click(Console.find(w, JButton.class, b -> "Ok".equals(b.getText())));
                    } else if (action.equals("exit") && value.equals(title)) {
                        Console.menu((JFrame) w, "Exit");
                    } else {
                        // A window that matched nothing is forgotten again so it is looked at on
                        // every pass.
                        done.remove(w);
                    }
                }
                // Polls every 100 ms; an exception ends the user after printing it.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
