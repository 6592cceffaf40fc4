package runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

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
        // Without a display the test is skipped, not failed.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
        try (Eclipse eclipse = new Eclipse(dir, "org.eclipse.ui.ide.workbench",
                "-perspective", "com.ibm.java.diagnostics.healthcenter.gui.perspective.status")) {
            // This frame on a thread stack means the workbench has reached its idle event loop.
            boolean up = eclipse.waitForThreads(threads -> threads.contains("WorkbenchAdvisor.eventLoopIdle"));
            // The histogram lists only classes that have instances, so each view class found means
            // the view was created. It is taken only once the workbench is up.
            String classes = up ? eclipse.jcmd("GC.class_histogram") : "";
            assertTrue(up && classes.contains(VIEWS + "status.FullStatusView")
                    && classes.contains(VIEWS + "connection.ConnectionView"),
                    () -> "status perspective views not up; console:\n" + eclipse.console());
        }
    }
}
