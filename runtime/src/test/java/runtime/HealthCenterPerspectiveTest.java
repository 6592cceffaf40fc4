package runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the IDE workbench with eclipse.sh in the healthcenter status perspective and waits until the workbench
 * is idle with the perspective's status and connection views created.
 */
class HealthCenterPerspectiveTest {

    private static final String VIEWS = "com.ibm.java.diagnostics.healthcenter.gui.views.";

    @Test
    void statusPerspectiveOpensItsViews(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
        Path log = dir.resolve("console.log");
        Process eclipse = new ProcessBuilder("bash", System.getProperty("eclipse.script"),
                "--home", System.getProperty("eclipse.home"), "--config", dir.resolve("configuration").toString(),
                "--data", dir.resolve("workspace").toString(), "org.eclipse.ui.ide.workbench",
                "-perspective", "com.ibm.java.diagnostics.healthcenter.gui.perspective.status")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            boolean up = false;
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
            while (!up && eclipse.isAlive() && System.nanoTime() < end) {
                Thread.sleep(2000);
                up = jcmd(eclipse.pid(), "Thread.print").contains("WorkbenchAdvisor.eventLoopIdle");
            }
            String classes = up ? jcmd(eclipse.pid(), "GC.class_histogram") : "";
            assertTrue(up && classes.contains(VIEWS + "status.FullStatusView")
                    && classes.contains(VIEWS + "connection.ConnectionView"),
                    "status perspective views not up; console:\n" + read(log));
        } finally {
            eclipse.destroy();
            if (!eclipse.waitFor(20, TimeUnit.SECONDS)) {
                eclipse.destroyForcibly();
            }
        }
    }

    /** The output of a jcmd command on the launched JVM (eclipse.sh execs java, so the pid stays the same). */
    private static String jcmd(long pid, String command) throws Exception {
        Process jcmd = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
                Long.toString(pid), command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        jcmd.getInputStream().transferTo(out);
        jcmd.waitFor(30, TimeUnit.SECONDS);
        return out.toString();
    }

    private static String read(Path log) throws Exception {
        return Files.exists(log) ? Files.readString(log) : "";
    }
}
