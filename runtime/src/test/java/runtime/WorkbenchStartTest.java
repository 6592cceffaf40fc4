package runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the IDE workbench with eclipse.sh and waits until its window is up and idle in the event loop. */
class WorkbenchStartTest {

    @Test
    void ideWorkbenchOpens(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
        try (Eclipse eclipse = new Eclipse(dir, "org.eclipse.ui.ide.workbench")) {
            // This frame is on a stack only once the window is open and the event loop has nothing
            // left to do.
            boolean idle = eclipse.waitForThreads(threads -> threads.contains("WorkbenchAdvisor.eventLoopIdle"));
            assertTrue(idle, () -> "workbench not up; console:\n" + eclipse.console());
        }
    }
}
