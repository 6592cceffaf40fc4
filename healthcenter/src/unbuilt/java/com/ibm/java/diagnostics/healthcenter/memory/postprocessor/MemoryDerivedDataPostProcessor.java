/*
 * Builds or refreshes the memory summary table under the memory subsystem. For each non-empty
 * two-dimensional series that is a direct child of the subsystem, it adds a row with the series'
 * latest and previous data points and its minimum and maximum Y values. Nested series are not
 * visited.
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

public class MemoryDerivedDataPostProcessor implements PostProcessor {
	
	private static final String CLASS_NAME = MemoryDerivedDataPostProcessor.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(MemoryDerivedDataPostProcessor.class);
	
	public final static DataFactory factory = DataFactory.getFactory();
	
	private int currentSequenceID = 0;

	AxisPair axisPair = null;
	DataBuilder cumulativeData;

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		
		SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.MEMORY);
		
		if(memoryTopLevel != null) {
			calculateTableData(memoryTopLevel);	
		}
		
		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}

	
	/**
	 * Calculate the memory table.
	 * This function adds a row for each non-empty memory series holding its latest,
	 * previous, minimum and maximum values.
	 * 
	 * @param memoryTopLevel
	 */
	private void calculateTableData(SubsystemDataBuilder memoryTopLevel) {
		// The existing summary table is reused if one is present. A new table is created and
		// attached only when none exists yet.
		MemoryTableDataImpl summary = (MemoryTableDataImpl) ((DataBuilder) memoryTopLevel).getData(MemoryLabels.MEMORY_SUMMARY);
		if(summary == null) {
			summary = new MemoryTableDataImpl(MemoryLabels.MEMORY_SUMMARY);
			memoryTopLevel.addData(summary);
		}
		
		// Only immediate children are scanned, and non-series children such as the summary table
		// itself are skipped by the instanceof test.
		for (Data d : ((DataBuilder) memoryTopLevel).getChildren()) {
			if(d instanceof TwoDimensionalDataBuilder) {
				TwoDimensionalDataBuilder twoData = (TwoDimensionalDataBuilder)d;
				if(!twoData.isEmpty()) {
					String name = twoData.getLabel();
					DataPointBuilder lastValue = twoData.getLastDataPoint();

					// are there enough data points to work with?
					DataPointBuilder[] points = twoData.getDataPoints();
					DataPointBuilder penultimateValue = null;
					// A series with a single point gets a null previous value. For example, with
					// three points the previous value is points[1] and the latest value is
					// points[2].
					if(points.length > 1) {
						penultimateValue = points[points.length-2];
					}

					MemoryTableDataRowImpl row = new MemoryTableDataRowImpl(name, lastValue, penultimateValue, twoData.getMinY(), twoData.getMaxY());
					summary.addRow(name, row);
				}
			}
		}
	}
}
