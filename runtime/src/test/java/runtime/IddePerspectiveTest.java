package runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the IDE workbench with eclipse.sh in the dump explorer perspective on an empty workspace and waits until
 * its navigator view, finding no dump project, opens the startup wizard.
 */
class IddePerspectiveTest {

    @Test
    void navigatorOffersTheStartupWizard(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
        try (Eclipse eclipse = new Eclipse(dir, "org.eclipse.ui.ide.workbench",
                "-perspective", "com.ibm.java.diagnostics.idde.perspective")) {
            // Both frames must be in the same thread dump.
            boolean up = eclipse.waitForThreads(threads -> threads.contains("PDNavigatorView$RefreshAutoWizards.run")
                    && threads.contains("PluginUtils.openWizard"));
            // A StartupWizard instance on the heap shows the wizard was really created, not just
            // that the call started.
            String classes = up ? eclipse.jcmd("GC.class_histogram") : "";
            assertTrue(up && classes.contains("com.ibm.java.diagnostics.idde.wizards.pdnavigator.StartupWizard"),
                    () -> "dump explorer perspective and startup wizard not up; console:\n" + eclipse.console());
        }
    }
}
