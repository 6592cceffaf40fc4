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
 * Starts the visualizer's GUI application with eclipse.sh on a new workspace and waits until its
 * workbench window shows the licence dialog (nothing has accepted the licence there).
 */
class VisualizerGuiStartTest {

    @Test
    void guiComesUpBehindTheLicenceDialog(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
        Path log = dir.resolve("console.log");
        Process gui = new ProcessBuilder("bash", System.getProperty("eclipse.script"),
                "--home", System.getProperty("eclipse.home"), "--config", dir.resolve("configuration").toString(),
                "--data", dir.resolve("workspace").toString(),
                "com.ibm.java.diagnostics.visualizer.gui.application.gui")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            boolean dialogUp = false;
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
            while (!dialogUp && gui.isAlive() && System.nanoTime() < end) {
                Thread.sleep(2000);
                String threads = threads(gui.pid());
                // the dialog is open and waits for Yes or No in its own event loop
                dialogUp = threads.contains("ApplicationWorkbenchWindowAdvisor.openIntro")
                        && threads.contains("Window.runEventLoop");
            }
            assertTrue(dialogUp, "licence dialog not up; console:\n" + read(log));
        } finally {
            gui.destroy();
            if (!gui.waitFor(20, TimeUnit.SECONDS)) {
                gui.destroyForcibly();
            }
        }
    }

    /** The stacks of the launched JVM's threads (eclipse.sh execs java, so the pid stays the same). */
    private static String threads(long pid) throws Exception {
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
