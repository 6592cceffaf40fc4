/*
 * Checks that putting a bar chart displayer into mean mode changes the Y axis label it builds, so
 * a mean plot never carries the same label as the default mode.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.bar;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.YAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;

class BarChartDisplayerTest {

	@Test
	void meanPlotIsNotLabelledAsTotal() {
		BarChartDisplayer displayer = new BarChartDisplayer();
		DataAxis yAxis = new YAxisImpl("Time", "ms").createDataAxis(new OutputPropertiesImpl(null), "ms");
		// Taken before setPlotMean, so it holds the default mode's label for the same axis.
		String total = displayer.constructYLabel(yAxis);

		displayer.setPlotMean();

		assertNotEquals(total, displayer.constructYLabel(yAxis));
	}
}
