/*
 * Starts the program and its utilities in JVMs of their own through Program, mostly wrapped in
 * Drive, which plays the user inside the child, and checks their exit codes and output. The
 * startup password and Exit cases end their process, which is why they run apart from the test
 * JVM. The last test instead calls Logger.main in-process and checks the FB lines it reads from
 * ICgraph.cfg.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The startup password, Exit and the utilities with a main, each in a process of its own where it ends it. */
class ProgramsTest {

    /**
     * IC with secret put in the field before Test, which makes ICgraph ask for a startup password.
     */
    static final String LOCKED = Console.IC.replace(":::Test:", "::secret:Test:");

    /** A program of this classpath in a process of its own; its output gathers in out. */
    static final class Program {
        final Process process;
        /**
         * StringBuffer, because the reader thread appends while the test thread reads it with
         * toString.
         */
        final StringBuffer out = new StringBuffer();

        Program(String... args) throws Exception {
            // The child runs the same java executable and classpath as the test JVM, so it finds
            // both the program and Drive.
            List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path")));
            command.addAll(Arrays.asList(args));
            // Stderr is merged into stdout, so one reader gathers all output and keeps the pipe
            // drained.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (InputStream in = process.getInputStream()) {
                    // Each byte becomes one char, which is enough for the ASCII texts the tests
                    // search for.
                    for (int b = in.read(); b >= 0; b = in.read()) {
                        out.append((char) b);
                    }
                } catch (Exception e) {
                    out.append(e);
                }
            });
            // A daemon thread, so a reader that is still running never keeps the test JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        int exit() throws Exception {
            // Fails, showing the output so far, if the child has not ended within 40 s.
            assertTrue(process.waitFor(40, TimeUnit.SECONDS), "still running: " + out);
            return process.exitValue();
        }
    }

    @Test
    void wrongStartupPasswordEndsTheProgram() throws Exception {
        // Drive types guess into the password window; the child must exit with 1 and print the
        // emergency exit text.
        Program p = new Program("tellevik.Drive", "password", "guess", "tellevik.ICgraph", Console.write(LOCKED).toString());
        assertEquals(1, p.exit());
        assertTrue(p.out.toString().contains("wrong startup password -> emergency exit"), p.out.toString());
    }

    @Test
    void rightStartupPasswordGoesOnAndExitFromThePopupEndsTheProgram() throws Exception {
        Path config = Console.write(LOCKED);
        Program p = new Program("tellevik.Drive", "password", "secret", "tellevik.ICgraph", config.toString());
        try {
            // The child is destroyed in finally, because it keeps running once the password is
            // accepted.
            Console.waitFor("the console", () -> p.out.toString().contains("end of initialization"));
            assertTrue(p.out.toString().contains("password is OK"));
            assertTrue(p.process.isAlive());
        } finally {
            p.process.destroy();
        }
        // Rewrites the config without the password, so the second run reaches the window titled
        // Test, where Drive clicks Exit in the popup; exit code 0 is expected.
        Files.write(config, List.of(Console.IC));
        Program q = new Program("tellevik.Drive", "exit", "Test", "tellevik.ICgraph", config.toString());
        assertEquals(0, q.exit());
        assertTrue(q.out.toString().contains("exit from popup menu"), q.out.toString());
    }

    @Test
    void passwordDialogMainReturnsTheTypedPassword() throws Exception {
        Program p = new Program("tellevik.Drive", "password", "s3cret", "tellevik.ui.PasswordDialog");
        assertEquals(0, p.exit());
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus 1 counts
        // the occurrences; the line must appear exactly twice.
        assertEquals(2, p.out.toString().split("PasswordDialog.main\\(\\) s3cret\n", -1).length - 1, p.out.toString());
    }

    @Test
    void captureHarnessRunsOnTheSoundCardStandIn() throws Exception {
        // The child is destroyed in finally whether or not its output line appeared.
        Program p = new Program("tellevik.thread.CaptureThread_Test");
        try {
            Console.waitFor("captured packets", () -> p.out.toString().contains("CaptureThread_Test.run()"));
        } finally {
            p.process.destroy();
        }
    }

    @Test
    void loggerMainReadsTheFaultDefinitionsOfTheConfig() throws Exception {
        // Writes ICgraph.cfg, which Logger.main reads, with two FB lines; the second one's surplus
        // field must leave its code, 7, intact.
        Files.write(Paths.get("ICgraph.cfg"), List.of(Console.IC.replace(":23030:23040:", ":33030:33040:"),
                "FB:Faults:10:10:90:30:Faults!:lost remote:LOST:101:", "FB:Maps:10:50:90:30:Maps!:nomap:MAP:7:surplus:"));
        // lFaults is static, so it is cleared first to count only the FB lines of this config.
        Logger.lFaults.clear();
        Logger.main(new String[0]);
        assertEquals(2, Logger.lFaults.size());
        assertEquals("7", Logger.lFaults.get(1).GetCode());
        assertEquals("lost remote", Logger.lFaults.get(0).GetPattern());
        assertEquals("LOST", Logger.lFaults.get(0).GetTag());
        assertEquals("101", Logger.lFaults.get(0).GetCode());
    }
}
