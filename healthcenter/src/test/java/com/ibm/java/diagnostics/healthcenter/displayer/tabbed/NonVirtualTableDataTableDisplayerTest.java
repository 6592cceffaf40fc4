package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;

/**
 * The Environment views' property tables: data that comes while the view is hidden (its perspective not showing)
 * comes only once, so the columns must get their widths when the view is shown.
 */
class NonVirtualTableDataTableDisplayerTest {

	@Test
	void tableFilledWhileHiddenShowsItsValueColumn() {
		// The test is skipped, rather than failed, where no X display is available.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			shell.setSize(600, 300);
			NonVirtualTableDataTableDisplayer displayer = new NonVirtualTableDataTableDisplayer("JVM");
			Composite view = new Composite(shell, SWT.NONE);
			displayer.initialiseDisplayer(view);
			displayer.display(List.<Data>of(jvmTable()), null);
			shell.open();
			// Lets the first fill lay out before the view is hidden.
			runEvents(display);
			view.setVisible(false);
			// a new connection: the old data goes, the new comes while the view is hidden
			displayer.display(List.<Data>of(), null);
			displayer.display(List.<Data>of(jvmTable()), null);
			view.setVisible(true);
			runEvents(display);
			TableColumn[] columns = displayer.getTable().getColumns();
			int width = displayer.getTable().getClientArea().width;
			// A property column under half the client area leaves room to see the value column.
			assertTrue(columns.length == 2 && columns[0].getWidth() < width / 2,
					() -> "property column " + columns[0].getWidth() + " of " + width + " pixels hides the value column");
		} finally {
			// Disposing the shell disposes the view and the table within it.
			shell.dispose();
		}
	}

	private static TableDataImpl jvmTable() {
		TableDataImpl jvm = new TableDataImpl("JVM", new String[] { "Property", "Value" });
		jvm.addRow(new Object[] { "Java home", "/usr/lib/jvm/java-17-openjdk-amd64" });
		jvm.addRow(new Object[] { "VM name", "OpenJDK 64-Bit Server VM" });
		return jvm;
	}

	private static void runEvents(Display display) {
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// A 50 ms timer wakes sleep, so the loop rechecks its one-second deadline even
				// when no events come.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}
}
