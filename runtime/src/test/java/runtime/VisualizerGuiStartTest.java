package runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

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
        // Only the application id is given: this application needs no perspective.
        try (Eclipse gui = new Eclipse(dir, "com.ibm.java.diagnostics.visualizer.gui.application.gui")) {
            // the dialog is open and waits for Yes or No in its own event loop
            boolean dialogUp = gui.waitForThreads(threads -> threads.contains("ApplicationWorkbenchWindowAdvisor.openIntro")
                    && threads.contains("Window.runEventLoop"));
            // Only the stacks are checked here, no class histogram.
            assertTrue(dialogUp, () -> "licence dialog not up; console:\n" + gui.console());
        }
    }
}
