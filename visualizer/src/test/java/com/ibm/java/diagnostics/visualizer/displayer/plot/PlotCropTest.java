/*
 * Checks that a maximum X set in the output properties bounds the line plot. It parses a bundled
 * J9 verbose GC log into a data set and picks a series with some X span. It shows only that
 * series, with a maximum halfway along it, and asserts the displayer's X converter ends no later
 * than that maximum.
 */
package com.ibm.java.diagnostics.visualizer.displayer.plot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.server.UID;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.impl.data.DataSetImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.TextSourceImpl;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j926.J926VGCParser;

/**
 * An X range set in the Axes view (the output properties' X maximum) bounds the line plot, as it
 * crops the report.
 */
class PlotCropTest {

	@Test
	void anXMaximumBoundsThePlot() throws Exception {
		String log = Files.readString(Path.of(PlotCropTest.class.getResource("/logs/j926.xml").toURI()));
		DataSetImpl dataSet = new DataSetImpl("test", new UID());
		OutputPropertiesImpl properties = new OutputPropertiesImpl(dataSet);
		// Source data is added between switchToParsing and switchToPostprocessing, and the
		// variants are read only after the latter.
		dataSet.switchToParsing();
		dataSet.addSourceData(new J926VGCParser().parse(new TextSourceImpl("j926.xml", log), properties));
		dataSet.switchToPostprocessing();

		TupleData tuple = null;
		for (TupleData candidate : dataSet.getVariants()[0].getTupleData()) {
			String units = properties.getXUnits(candidate);
			// Takes the first series whose X span is above zero, so the midpoint lies strictly
			// inside it. The test needs the log to yield at least one such series.
			if (tuple == null && candidate.getMaxX(units) > candidate.getMinX(units)) {
				tuple = candidate;
			}
		}
		String units = properties.getXUnits(tuple);
		// For example, X from 0 to 4000 gives a crop of 2000.
		double crop = (tuple.getMinX(units) + tuple.getMaxX(units)) / 2;
		properties.getTupleFieldsToDisplay().removeAllIDs();
		// Showing this series alone keeps the other series from widening the X range.
		properties.getTupleFieldsToDisplay().addID(tuple.getID());
		properties.setMaximumX(tuple.getXAxis().getAxis().getBaseUnitName(), crop);

		ZoomingPlotDataDisplayer displayer = new ZoomingPlotDataDisplayer();
		displayer.display(dataSet, properties);
		assertTrue(displayer.xConverter.max <= crop, "the plot runs to " + displayer.xConverter.max + ", past " + crop);
	}
}
