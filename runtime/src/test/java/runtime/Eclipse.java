package runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * One start of an Eclipse application with eclipse.sh on its own configuration and workspace in dir, its console
 * going to dir/console.log; closing it ends the application.
 */
final class Eclipse implements AutoCloseable {

    private final Path log;
    private final Process process;

    Eclipse(Path dir, String... applicationAndArgs) throws IOException {
        log = dir.resolve("console.log");
        // Both system properties must be set: List.of throws NullPointerException on a null
        // element. The application and its arguments go after the eclipse.sh options.
        List<String> command = new ArrayList<>(List.of("bash", System.getProperty("eclipse.script"),
                "--home", System.getProperty("eclipse.home"), "--config", dir.resolve("configuration").toString(),
                "--data", dir.resolve("workspace").toString()));
        command.addAll(List.of(applicationAndArgs));
        // The stream merge lets console() show errors too. Writing to a file also keeps the
        // application from blocking on a full, unread pipe.
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    }

    /** Looks at the thread stacks every 2 seconds for up to 90; false if they never matched or the application ended. */
    boolean waitForThreads(Predicate<String> match) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
        while (process.isAlive() && System.nanoTime() < end) {
            // The wait comes before each check, so a match shows up 2 seconds after start at the
            // earliest. The last check may run just after the 90 seconds are up.
            Thread.sleep(2000);
            // Before the JVM can be attached, jcmd prints an error instead of stacks. That text
            // does not match, so the loop tries again.
            if (match.test(jcmd("Thread.print"))) {
                return true;
            }
        }
        return false;
    }

    /** The output of a jcmd command on the launched JVM (eclipse.sh execs java, so the pid stays the same). */
    String jcmd(String command) throws Exception {
        Process jcmd = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
                Long.toString(process.pid()), command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is read before waiting, so jcmd cannot stall on a full pipe.
        jcmd.getInputStream().transferTo(out);
        jcmd.waitFor(30, TimeUnit.SECONDS);
        return out.toString();
    }

    /** What the application wrote to its console so far. */
    String console() {
        try {
            return Files.exists(log) ? Files.readString(log) : "";
        } catch (IOException e) {
            return "(console.log unreadable: " + e + ")";
        }
    }

    @Override
    public void close() throws InterruptedException {
        // The application gets 20 seconds to end after a normal termination request before it is
        // killed.
        process.destroy();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
