/*
 * Builds or refreshes a summary table under the memory subsystem, with one row for each non-empty
 * two-dimensional counter that sits directly under the memory top level. postprocess does nothing
 * when the data has no memory section; otherwise calculateTableData reuses the table already
 * stored under MEMORY_SUMMARY, or creates and attaches one. For each counter it builds a row from
 * four values: the latest point, the point before it, and the counter's minimum and maximum Y. It
 * passes the row to addRow keyed by the counter's label.
 */
package com.ibm.java.diagnostics.healthcenter.memory.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.data.MemoryTableDataImpl;
import com.ibm.java.diagnostics.healthcenter.memory.data.MemoryTableDataRowImpl;

import java.util.logging.Logger;

/**
 * This class builds the memory summary table from the latest values of
 * each top level memory counter.
 *
 */
@SuppressWarnings("restriction")
public class MemoryDerivedDataPostProcessor implements PostProcessor {

	private static final String CLASS_NAME = MemoryDerivedDataPostProcessor.class
			.getName();

	private static final Logger TRACE = LogFactory
			.getTrace(MemoryDerivedDataPostProcessor.class);

	public static final DataFactory factory = DataFactory.getFactory();

	private int currentSequenceID = 0;
	AxisPair axisPair = null;

	DataBuilder cumulativeData;

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {

		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data
				.getTopLevelData(JVMLabels.MEMORY);
		if (memoryTopLevel != null) {
			calculateTableData(memoryTopLevel);
		}
		TRACE.exiting(CLASS_NAME, "postprocess");//$NON-NLS-1$
	}

	private void calculateTableData(SubsystemDataBuilder memoryTopLevel) {

		// The cast assumes that whatever is stored under MEMORY_SUMMARY is a MemoryTableDataImpl.
		// A later run therefore writes into the same table instead of adding a second one.
		MemoryTableDataImpl summary = (MemoryTableDataImpl) memoryTopLevel
				.getData(MemoryLabels.MEMORY_SUMMARY);

		// data table has not been created yet
		if (summary == null) {
			summary = new MemoryTableDataImpl(MemoryLabels.MEMORY_SUMMARY);
			memoryTopLevel.addData(summary);
		}

		// for all top level data points
		for (Data d : memoryTopLevel.getChildren()) {
			// Only direct children are visited, and any child that is not a two-dimensional
			// builder is skipped. Nested counters and the summary table itself never become rows
			// unless they are two-dimensional builders.
			if (d instanceof TwoDimensionalDataBuilder) {
				TwoDimensionalDataBuilder twoData = (TwoDimensionalDataBuilder) d;
				// Empty counters are skipped so that every row is built from a counter that holds
				// at least one point.
				if (!twoData.isEmpty()) {
					String name = twoData.getLabel();

					// get the latest data point
					DataPointBuilder lastValue = twoData.getLastDataPoint();

					DataPointBuilder[] points = twoData.getDataPoints();
					DataPointBuilder penultimateValue = null;

					// With a single point the penultimate value stays null. With five points it is
					// points[3].
					if (points.length > 1) {
						// get the penultimate data point
						penultimateValue = points[points.length - 2];
					}

					// create a new row for this counter
					MemoryTableDataRowImpl row = new MemoryTableDataRowImpl(
							name, lastValue, penultimateValue,
							twoData.getMinY(), twoData.getMaxY());

					// add or update the row
					summary.addRow(name, row);
				}
			}

		}
	}

}
