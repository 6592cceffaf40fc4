/*
 * Rebuilds two summary tables inside the garbage collection data each time it runs, replacing any
 * earlier copy. Sample rows come from the out-of-line allocation series. Each distinct non-empty
 * class name gets one row with its sample count, its share of all samples and its total size
 * divided by 1024, all read from that series' per-class child data. Allocation rows are
 * accumulated per non-empty call site from the threshold series' points. Nothing happens when
 * there is no garbage collection data.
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

/**
 * This post-processor builds the GC sample table from the
 * out-of-line allocation data and the allocation sizes by
 * site table from the object allocation threshold data.
 */
public class GCSampleDataPostProcessor implements PostProcessor {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	@Override
	public void postprocess(DataBuilder data,
							OutputProperties properties) {
		
		DataBuilder gcData = data.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
    	
        if (gcData != null) {

        	processSampleData(data, gcData);
        	
        	processObjectAllocationData(data, gcData);
        	
        }

	}
	
	private void processSampleData(DataBuilder data, DataBuilder gcData) {
		
    	// Removing the old table first keeps repeated runs from stacking tables. The new empty
    	// table is attached before the source check, so it stays empty when there is no
    	// out-of-line data.
    	gcData.removeData(GCLabels.GC_SAMPLE_DATA);
    	
    	GCSampleTableData sampleData = new GCSampleTableData(GCLabels.GC_SAMPLE_DATA);
    	gcData.addData(sampleData);
    	
        TwoDimensionalDataBuilder oolData = (TwoDimensionalDataBuilder) gcData.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
        
        if (oolData == null) {
        	return;
        }
		
        DataPointBuilder[] oolDataPoints = oolData.getDataPoints();
        
        int totalSamples = oolDataPoints.length;
        
        for (int i = 0; i < oolDataPoints.length; i++) {

            OutOfLineAllocationDataPoint oolDataPoint = (OutOfLineAllocationDataPoint) oolDataPoints[i];
        	
        	String className = oolDataPoint.getClassName();
        	
        	// contains skips class names that already have a row, so each class is counted once
        	// however many points name it.
        	if (!className.equals(EMPTY_STRING) && !sampleData.contains(className)) {

        		TwoDimensionalData classNameCounts = (TwoDimensionalData) oolData.getTopLevelData(className);
        		
	        	double samples = 0;
	        	double totalSize = 0;
	        	
	        	if (classNameCounts != null) {
	        		// Samples are counted from the per-class child data, not from this loop; for
	        		// example, 3 of 12 total points gives 25 percent. With no child data, the row
	        		// shows zero samples and zero size.
	        		samples = classNameCounts.getDataPoints().length;
	        		totalSize = classNameCounts.getRawTotalY()/1024;
	        	}
	        		                
	                double percentage = (samples / totalSamples)*100;
	                
	                sampleData.addRow(new GCSampleTableRow(className, (int) samples, percentage, totalSize));
	                
        	}
        
        }
		
	}
	
	private void processObjectAllocationData(DataBuilder data, DataBuilder gcData) {
		
        TwoDimensionalDataBuilder allocationData = (TwoDimensionalDataBuilder) gcData.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
    	
        if (allocationData == null) {
        	return;
        }
		
    	// The size table lives under the threshold series rather than directly under the garbage
    	// collection data.
    	allocationData.removeData(GCLabels.ALLOCATION_SIZES_BY_SITE);
    	
    	ObjectAllocationTableData sizeTable = new ObjectAllocationTableData(GCLabels.ALLOCATION_SIZES_BY_SITE);
    	allocationData.addData(sizeTable);
    	
        DataPointBuilder[] allocationDataPoints = allocationData.getDataPoints();
        
        for (int i = 0; i < allocationDataPoints.length; i++) {

            AllocationThresholdDataPointImpl allocationDataPoint = (AllocationThresholdDataPointImpl) allocationDataPoints[i];
        	
        	String callSite = allocationDataPoint.getStackTop();
        	
        	if (!callSite.equals(EMPTY_STRING)) {
        		
        		// Running totals for a site are read back from its existing row, and then a new
        		// row carrying the updated totals is added.
        		ObjectAllocationTableRow oaRow = (ObjectAllocationTableRow) sizeTable.get(callSite);
	        	
        		double totalSize = 0;
        		double count = 0;
        		
        		if (oaRow != null) {
        			totalSize = oaRow.getTotalSize();
        			count = oaRow.getCount();
        		}
        		
				count++;
	        	totalSize += allocationDataPoint.getRawY()/1024;
	        		                
	            // The denominator counts every threshold point, including those with an empty call
	            // site. For example, a site seen twice with raw sizes 2048 and 1024, out of 8
	            // points, gives count 2, size 3 and 25 percent.
	            double percentage = (count / allocationDataPoints.length)*100;
	            
        		sizeTable.addRow(new ObjectAllocationTableRow(callSite, (int) count, percentage, totalSize));        		
        		
        	}
        	
        	
        }
    	
	}
	
}
