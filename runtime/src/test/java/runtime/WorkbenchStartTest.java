package runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the IDE workbench with eclipse.sh and waits until its window is up and idle in the event loop. */
class WorkbenchStartTest {

    @Test
    void ideWorkbenchOpens(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
        Path log = dir.resolve("console.log");
        Process eclipse = new ProcessBuilder("bash", System.getProperty("eclipse.script"),
                "--home", System.getProperty("eclipse.home"), "--config", dir.resolve("configuration").toString(),
                "--data", dir.resolve("workspace").toString(), "org.eclipse.ui.ide.workbench")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            boolean idle = false;
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
            while (!idle && eclipse.isAlive() && System.nanoTime() < end) {
                Thread.sleep(2000);
                idle = mainThread(eclipse.pid()).contains("WorkbenchAdvisor.eventLoopIdle");
            }
            assertTrue(idle, idle ? "" : "workbench not up; console:\n" + read(log));
        } finally {
            eclipse.destroy();
            if (!eclipse.waitFor(20, TimeUnit.SECONDS)) {
                eclipse.destroyForcibly();
            }
        }
    }

    /** The stack of the launched JVM's threads (eclipse.sh execs java, so the pid stays the same). */
    private static String mainThread(long pid) throws Exception {
        Process jcmd = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
                Long.toString(pid), "Thread.print").redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        jcmd.getInputStream().transferTo(out);
        jcmd.waitFor(30, TimeUnit.SECONDS);
        return out.toString();
    }

    private static String read(Path log) throws Exception {
        return Files.exists(log) ? Files.readString(log) : "";
    }
}
