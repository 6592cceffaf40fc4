package com.ibm.java.diagnostics.healthcenter.memory.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;

import java.text.MessageFormat;

public class LookForNativeLeaks {

	//when working out whether there is likley to be a leak, compare the average memory
	//size over the last third of the run with the average memory size in the middle of 
	//the run and if the % increase is at least 10% then we can infer a leak is likely

	//For the native leak analysis to be valid we have to have a resonable number of
	//data points to analyse so set a minimum number of points required
	private static final int NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS = 100;
	
	private static final double ONE_HUNDRED_PERCENT = 100;
	
	//by default look for 10% increase
	private static final int DEFAULT_LEAK_THRESHOLD = 10;
	
/**
 * Recommends if a memory leak is likely to occur in the process virtual memory
 * and in the memory breakdown areas
 */
public void recommend(DataBuilder data, StructuredStringDataBuilder recommendations) {
	SubsystemDataBuilder memoryTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.MEMORY);
	if(memoryTopLevel != null) {
		//look for leaks in the virtual memory area
		lookForLeaks(memoryTopLevel, recommendations);
		//look for leaks in the different bytesdeep
		Data bytesDeep = ((DataBuilder) memoryTopLevel).getData(MemoryLabels.BYTES_DEEP_LABEL);
		walkBytesDeepTree(bytesDeep, recommendations);				
	}
}

/**
 * Does a recursive walk down the tree so that leaks in the different memory breakdowns
 * are checked for
 */
private void walkBytesDeepTree(Data data, StructuredStringDataBuilder recommendations) {
	if(data != null){
		if(data.hasChildren()) {
			Data[] children = data.getChildren();
			for(Data child : children) {
				walkBytesDeepTree(child, recommendations);
			}
		} else {
			// Leaves are cast to TwoDimensionalData without a check, so any other leaf type in the
			// bytes-deep tree throws ClassCastException.
			lookForJVMBreakdownLeaks((TwoDimensionalData) data, recommendations);
		}
	}
}

private void lookForLeaks(SubsystemDataBuilder data, StructuredStringDataBuilder recommendations) {
	TwoDimensionalData processSize = getTwoDimensionalData(data, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	// A negative maximum Y is treated as "no valid data", so that series is skipped entirely.
	if(processSize != null && !processSize.isEmpty() && processSize.getMaxY().getRawY() >= 0) {
		DataPointBuilder[] dataPoints = processSize.getDataPoints();
		//split up dataPoints into one third sections
		if(dataPoints.length > NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS) {
			lookForLeaksBasedOnOccupancy(processSize, dataPoints, recommendations, false);
		} else {
			//This is only to prevent no problem detected from being displayed
			recommendations.addGoodThing(Messages.getString("LookForNativeLeaks.no.native.leak")); //$NON-NLS-1$
		}
	}				
}

/**
 * Given a breakdown area, this method looks for leaks in the JVM-managed memory
 */
private void lookForJVMBreakdownLeaks(TwoDimensionalData memoryArea, StructuredStringDataBuilder recommendations) {
	if(memoryArea != null && !memoryArea.isEmpty() && memoryArea.getMaxY().getRawY() >= 0) {
		DataPointBuilder[] dataPoints = memoryArea.getDataPoints();
		//split up dataPoints into one third sections
		if(dataPoints.length > NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS) {
			lookForLeaksBasedOnOccupancy(memoryArea, dataPoints, recommendations, true);
		} 
	}	
}

/**
 * Splits the run's time span into three equal buckets and compares the mean of the last third with
 * the middle third. Example: middle mean 200, last mean 230 gives (230/200)*100-100 = 15, which
 * meets the 10% threshold.
 */
private void lookForLeaksBasedOnOccupancy(TwoDimensionalData memoryArea, DataPointBuilder[] dataPoints, StructuredStringDataBuilder recommendations, boolean isBreakdownMemory) {
	double[] buckets = new double[3];
	double fraction = 1.0/buckets.length; 
	double minTime = memoryArea.getMinX().getRawX();
	double maxTime = memoryArea.getMaxX().getRawX();
	double timeDifference = maxTime - minTime;
	int[] bucketCounts = new int[buckets.length];
	
	for(int i = 0; i < dataPoints.length; i++) {
		DataPointBuilder point = dataPoints[i];
		double time = point.getRawX();
		double usedHeap = point.getRawY();
		// The point at maxTime computes to index 3 and is dropped by the bounds check, so the
		// final point never counts. If all points share one time, timeDifference is zero and every
		// index comes from NaN or infinity, so no bucket is filled.
		int bucket = (int) Math.floor((time - minTime)/(timeDifference * fraction));
		if(bucket < buckets.length && bucket >= 0) { //Just in case we have a bucket outside bounds
			// Running mean, so no separate sum array is needed: new mean = (old mean * count +
			// value) / (count + 1).
			buckets[bucket] = ((buckets[bucket] * bucketCounts[bucket]) + usedHeap) / (bucketCounts[(bucket)] + 1);
			bucketCounts[bucket]++;
		}
	}	
	int lastBucket = buckets.length - 1;
	int middleBucket = buckets.length - 2;
	int percentHeapIncrease;
	// An empty or all-zero middle bucket would divide by zero, so the check stops here without any
	// recommendation.
	if(buckets[middleBucket] != 0){
	 // The cast to int truncates toward zero, so a 9.9% rise becomes 9 and does not trip the
	 // threshold.
	 percentHeapIncrease = (int) ((((buckets[lastBucket] / buckets[middleBucket]) * ONE_HUNDRED_PERCENT) - ONE_HUNDRED_PERCENT)); 	// by default look for 10% leak
	} else{
		return;
	}
	boolean heapIncreasing = percentHeapIncrease >= DEFAULT_LEAK_THRESHOLD;
	
	// The process-level series always records a problem or a good thing. Breakdown areas record
	// only a warning when the threshold is met, so leaf areas that look fine add no noise.
	if(!isBreakdownMemory) {
		if(heapIncreasing) {	// we now have a leak!
			String leakComment = MessageFormat.format(Messages.getString("LookForNativeLeaks.native.heap.increasing"), percentHeapIncrease);  //$NON-NLS-1$
			recommendations.addProblem(leakComment);
		} else {
			//This is only to prevent no problem detected from being displayed
			recommendations.addGoodThing(Messages.getString("LookForNativeLeaks.no.native.leak")); //$NON-NLS-1$
		}

	} else {
		//for breakdown memory areas the importance is marked as a warning when the
		//threshold is tripped and if it is not tripped no recommendation is made.
		if(heapIncreasing) {
			String leakComment = MessageFormat.format(Messages.getString("LookForNativeLeaks.breakdown.native.heap.increasing"), memoryArea.getLabel(), percentHeapIncrease);  //$NON-NLS-1$
			recommendations.addWarning(leakComment);
		}
	}
}

/**
 * Returns null when the label is missing or is not a two-dimensional builder, so callers only need
 * a null check.
 */
private TwoDimensionalDataBuilder getTwoDimensionalData(Data data, String label) {
	Data twodddata = data.getData(label);
	if(twodddata instanceof TwoDimensionalDataBuilder) {
		return (TwoDimensionalDataBuilder) twodddata;
	}
	return null;
}

}
