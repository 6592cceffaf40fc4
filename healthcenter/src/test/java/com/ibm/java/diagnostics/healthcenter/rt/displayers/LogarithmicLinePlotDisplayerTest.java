/*
 * Fills a PlotData with fifty points for one thread and shows it on an SWT canvas through
 * LogarithmicLinePlotDisplayer. The displayer then saves a JPEG at each width from 150 pixels
 * downward. An ArithmeticException fails the test, and an IllegalArgumentException ends the scan.
 * The test is skipped when no X display is set.
 */
package com.ibm.java.diagnostics.healthcenter.rt.displayers;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadDataBuilderImpl;

/** The RT plot draws its points whatever room its labels leave for the plot area. */
class LogarithmicLinePlotDisplayerTest {

	@Test
	void narrowPlotIsSaved(@TempDir Path dir) {
		// assumeTrue marks the test as skipped rather than failed on a machine without a display,
		// because SWT needs one to create the Display.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			OutputProperties props = new OutputPropertiesImpl(null);
			ThreadDataBuilderImpl threads = new ThreadDataBuilderImpl("threads", props);
			ThreadData thread = new ThreadData("main");
			threads.addData(thread);
			PlotData plot = new PlotData("Sync GC", DataFactory.getFactory().createAxisPair(
					AxisUtil.prepareXAxis(props), AxisUtil.prepareTimeAxis(props)), threads);
			for (int i = 0; i < 50; i++) {
				// The third value cycles through 2 to 8: i = 9 gives 2 + 9 % 7 = 4. This spreads
				// the points over several values.
				plot.addDataPoint(i, 1000 * i, 2 + i % 7, "gc", thread);
			}
			LogarithmicLinePlotDisplayer displayer = new LogarithmicLinePlotDisplayer();
			Canvas canvas = new Canvas(shell, SWT.NONE);
			displayer.initialiseDisplayer(canvas);
			// display must run before the loop, so that each save draws a plot that already holds
			// the data.
			displayer.display(List.<Data>of(plot), props);
			// narrower and narrower canvases: the plot area's width passes 0 before the canvas is
			// too narrow to hold the tick lines at all (an IllegalArgumentException ends the scan)
			for (int width = 150; width > 0; width--) {
				// The height stays at 300, so each pass narrows only the horizontal room left for
				// the plot area.
				canvas.setSize(width, 300);
				try {
					displayer.save(dir.resolve("plot" + width + ".jpg").toString());
				} catch (ArithmeticException e) {
					// The message gives the width, so a failure shows the first canvas size whose
					// layout broke the arithmetic.
					fail("canvas " + width + " pixels wide: " + e);
				} catch (IllegalArgumentException e) {
					break;
				}
			}
		} finally {
			// Disposing the shell also disposes the canvas created inside it, even after fail
			// throws.
			shell.dispose();
		}
	}
}
