/*
 * Builds two summary tables from garbage-collection allocation samples. postprocess does nothing
 * unless a top-level garbage-collection node exists. It then rebuilds the GC sample table from the
 * out-of-line allocation points and the allocation-sizes-by-site table from the
 * allocation-threshold points. Each table is removed and re-added, so repeated runs start from an
 * empty table. Sizes are raw Y values divided by 1024, and percentages are taken over all points
 * in the source series.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTableData;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTableRow;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.GCSampleTableData;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.GCSampleTableRow;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

public class GCSampleDataPostProcessor implements PostProcessor {
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		DataBuilder gcData = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		
		if (gcData != null) {
			processSampleData(data, gcData);
			processObjectAllocationData(data, gcData);
		}		
	}

	private void processSampleData(DataBuilder data, DataBuilder gcData) {
		// The old table is replaced even when there is no out-of-line data, which leaves an empty
		// table in that case.
		gcData.removeData(GCLabels.GC_SAMPLE_DATA);
		GCSampleTableData sampleData = new GCSampleTableData(GCLabels.GC_SAMPLE_DATA);
		gcData.addData(sampleData);
		
		// this is the data we are looking into
		TwoDimensionalDataBuilder oolData = (TwoDimensionalDataBuilder) gcData
				.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);

		if(oolData == null) {
			return;
		}
		
		DataPointBuilder[] oolDataPoints = oolData.getDataPoints();
		// Every point counts toward the denominator, including points with an empty class name.
		int totalSamples = oolDataPoints.length;

		for (int i = 0; i < oolDataPoints.length; i++) {
			// Each point must be an OutOfLineAllocationDataPoint; any other type makes this cast
			// throw.
			OutOfLineAllocationDataPoint oolDataPoint = (OutOfLineAllocationDataPoint) oolDataPoints[i];

			String className = oolDataPoint.getClassName();
			// Only the first point for each class adds a row; contains skips the later ones.
			if (!className.equals(EMPTY_STRING) && !sampleData.contains(className)) {

				// Per-class figures come from a child of the out-of-line series named after the
				// class; if it is absent, the row shows 0 samples and 0 size.
				TwoDimensionalData classNameCounts = (TwoDimensionalData) ((DataBuilder) oolData)
					.getTopLevelData(className);
				
				double samples = 0;
				double totalSize = 0;
				if (classNameCounts != null) {
					samples = classNameCounts.getDataPoints().length;
					totalSize = (double) (classNameCounts.getRawTotalY() / 1024.0);
				}
				// For example, 50 points for a class out of 200 in all gives 25.0; totalSamples is
				// at least 1 here, because the loop is running.
				double percentage = ((samples / totalSamples) * 100.0);
				sampleData.addRow(new GCSampleTableRow(className, (int) samples, percentage, totalSize));
			}
		}
	}

	private void processObjectAllocationData(DataBuilder data, DataBuilder gcData) {
		// this is the data we are looking into
		TwoDimensionalDataBuilder allocationData = (TwoDimensionalDataBuilder) gcData
				.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
		
		if(allocationData == null) {
			return;
		}
		 
		// The size table sits under the allocation-threshold series, not under gcData, and is
		// rebuilt only when that series exists.
		allocationData.removeData(GCLabels.ALLOCATION_SIZES_BY_SITE);
		ObjectAllocationTableData sizeTable = new ObjectAllocationTableData(
				GCLabels.ALLOCATION_SIZES_BY_SITE);
		allocationData.addData(sizeTable);
		DataPointBuilder[] allocationDataPoints = allocationData.getDataPoints();
		
		for (int i = 0; i < allocationDataPoints.length; i++) {
			AllocationThresholdDataPointImpl allocationDataPoint = (AllocationThresholdDataPointImpl)allocationDataPoints[i];
			String callSite = allocationDataPoint.getStackTop();

			if (!callSite.equals(EMPTY_STRING)) {
				// Totals build up per call site: the row found here holds the running count and
				// size so far, and a new row with the updated figures is added.
				ObjectAllocationTableRow oaRow = (ObjectAllocationTableRow) sizeTable.get(callSite);
				
				double totalSize = 0;
				double count = 0;
				if (oaRow != null) {
					totalSize = oaRow.getTotalSize();
					count = oaRow.getCount();	
				}
				
				count++;
				totalSize+=(double) (allocationDataPoint.getRawY() / 1024.0);
				// For example, with 4 points in all, a site hit twice with raw Y 2048 then 1024
				// ends with count 2, size 3.0 and percentage 50.0.
				double percentage = ((count / allocationDataPoints.length) * 100.0);
				
				sizeTable.addRow(new ObjectAllocationTableRow(callSite, (int)count, percentage, totalSize));
			}
		}
	}

}
