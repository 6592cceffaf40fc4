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

/**
 * Utility class to scan an input {@link DataBuilder} object for evidence of a native memory leak,
 * and where present flag it up as a recommendation
 * 
 *
 */
public class LookForNativeLeaks
{
	/** The number of data points required in any given counter to make an analysis worth while */
	private static final int NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS = 100;
	
	/** Utility Constant */
	private static final double ONE_HUNDRED_PERCENT = 100d;
	
	/** The percentage by which the average memory in the last third of the data should exceed the average of the middle third, expressed as a whole percentage */
	private static final int DEFAULT_LEAK_THRESHOLD = 10;
	
	/**
	 * This method takes an input Health Center data file, and looks to see if there is an indication of
	 * native leaks, and flags this up in the {@link StructuredStringDataBuilder}
	 * if evidence of one found
	 * @param inputData The data to scan for leaks
	 * @param recommendations The recommendation object to populate should a leak be found
	 */
	public void recommend(DataBuilder inputData, StructuredStringDataBuilder recommendations) 
	{
		// The cast assumes the memory top level is a SubsystemDataBuilder; a null result means no
		// memory data, so nothing is recommended.
		SubsystemDataBuilder subDataBuilder = (SubsystemDataBuilder) inputData.getTopLevelData(JVMLabels.MEMORY);
		if (subDataBuilder != null) {
			lookForLeaks(subDataBuilder, recommendations);
			// Lastly check for JVM breakdown leak evidence in the bytes deep section
			Data bytesDeep = subDataBuilder.getData(MemoryLabels.BYTES_DEEP_LABEL);
			// Runs after the virtual memory check, so breakdown warnings come after the
			// process-wide verdict; a null bytes-deep section is ignored by the walk.
			walkBytesDeepTree(bytesDeep,recommendations);
		} 
	}

	/**
	 * Walk down the tree looking for Leaf nodes, and call break down leaks if we find one
	 * @param data The data to check for leak characteristics
	 * @param recommendations The recommendation object to populate should a leak be found
	 */
	private void walkBytesDeepTree(Data data, StructuredStringDataBuilder recommendations)
	{
		if (data != null) {
			if (data.hasChildren()) {
				Data[] children = data.getChildren();
				for (Data child : children) {
					walkBytesDeepTree(child, recommendations);
				}
			} else {
				// Every leaf is cast to TwoDimensionalData; a leaf of any other type would throw
				// ClassCastException here.
				lookForJVMBreakdownLeaks((TwoDimensionalData) data, recommendations);
			}
		}
	}
	
	/**
	 * Look for a leak in the native heap. If a leak is judged to be present, add it to the issue list
	 * @param data The SubsystemData object to analyse for leaks
	 * @param recommendations The recommendation object to populate should a leak be found
	 */	
	private void lookForLeaks(SubsystemDataBuilder data, StructuredStringDataBuilder recommendations)
	{
		// Get the virtual memory size field of data
		TwoDimensionalData processSize = getTwoDimensionalData(data, MemoryLabels.VIRTUAL_MEMORY_SIZE);
		// Check if the field exists or is empty
		if (processSize != null) {		
			// A missing or empty counter adds no recommendation at all, neither good nor bad.
			if (!processSize.isEmpty()) {	
				// If it's not empty then check the maximum value is greater than or equal to 0.
				// A negative value marks invalid data.
				if (processSize.getMaxY().getRawY() >= 0) {
					// Only look for leaks in the data where we have over 100 samples, as although you can spot leaks with fewer samples, the chance of a false
					// positive is larger. 
					DataPointBuilder[] dataPoints = processSize.getDataPoints();
					// Strictly more than 100 points are needed, so exactly 100 samples still
					// counts as too few and reports no native leak.
					if (dataPoints.length > NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS) {
						lookForLeaksBasedOnOccupancy(processSize, dataPoints, recommendations, false);
					} else {
						recommendations.addGoodThing(Messages.getString("LookForNativeLeaks.no.native.leak"));
					}
				} 
			} 
		}
	}
	
	/**
	 * This method checks a leaf node of the JVM memory breakdown for Leaks
	 *
	 * @param data The TwoDimensionalData object to analyse for leaks
	 * @param recommendations The recommendation object to populate should a leak be found
	 */
	private void lookForJVMBreakdownLeaks(TwoDimensionalData data, StructuredStringDataBuilder recommendations)
	{
		// Check if the field exists or is empty
		if (data != null) {		
			if (!data.isEmpty()) {	
				// A negative maximum marks invalid data, so such counters are skipped.
				if (data.getMaxY().getRawY() >= 0) {
					// Only look for leaks in the data where we have over 100 samples, as although you can spot leaks with fewer samples, the chance of a false
					// positive is larger. 
					DataPointBuilder[] dataPoints = data.getDataPoints();
					// Unlike the virtual memory check, too few points here adds nothing, so short
					// breakdown counters stay silent.
					if (dataPoints.length > NUMBER_OF_POINTS_REQUIRED_FOR_LEAK_ANALYSIS) {
						lookForLeaksBasedOnOccupancy(data, dataPoints, recommendations, true);
					} 
				} 
			} 
		}
	}
	
	/**
	 * This method takes each of the values in the array and adds them to buckets based upon the percentage
	 * of the way through the monitoring session this is
	 * It then simply looks to see if the last bucket is significantly larger than the middle bucket.
	 * Is so, we flag it up as a native leak.
	 *
	 * @param memoryArea The memory area data object which gives the information regarding what type of data this is
	 * @param dataPoints The data points making up the possible leak
	 * @param recommendations The recommendation object to populate should a leak be found
	 * @param isBreakdownMemory true if this is JVM memory breakdown data, false if it is virtual memory
	 */
	private void lookForLeaksBasedOnOccupancy(TwoDimensionalData memoryArea, DataPointBuilder[] dataPoints, StructuredStringDataBuilder recommendations, boolean isBreakdownMemory)
	{
		// To make things easier to follow, seperate the occupancy array into 3 equal buckets
		double[] buckets = new double[3];
		// Each bucket covers one third of the time span; with three buckets this is 0.333.
		double fraction = (double)1 / (double)buckets.length;
	
		double minTime = memoryArea.getMinX().getRawX();
		double maxTime = memoryArea.getMaxX().getRawX();
		
		// If all samples share one timestamp this is zero, the division below yields NaN, the cast
		// gives index 0, and every point lands in the first bucket, so the middle bucket stays 0
		// and no verdict is made.
		double timeDifference =  maxTime - minTime;
		int[] bucketCounts = new int[buckets.length];
		
		int  index;
		int percentHeapIncrease;
	
		// First segment the used heap data into the buckets, calculating the average value of each
		for (int i = 0; i < dataPoints.length; i++) {
	
			DataPointBuilder point = dataPoints[i];
			double time = point.getRawX();
			double usedHeap = point.getRawY();
			
			// Example: minTime 0, maxTime 300, time 150 gives floor(150 / 100) = 1, the middle
			// bucket. The point at maxTime gives index 3 and is dropped by the range check, so the
			// last sample never counts.
			index =  (int)Math.floor((time - minTime) / (timeDifference * fraction));
			if ((index < buckets.length) && (index >= 0)) {	
				// Add the old *count to it to to give a total history that can be divided 
				buckets[index] = (buckets[index] * (double)bucketCounts[index] + usedHeap) /(double)(bucketCounts[index] + 1);
				bucketCounts[index]++;
			}
		}
		
		// Now in the discrete buckets, let's simply have a look to see if the last bucket is over a trigger size bigger than the middle one based on threshold
		if (buckets[1] != 0) {
			// Percent by which the last third's mean exceeds the middle third's. Example: 110 over
			// 100 gives 10, which meets the threshold; the int cast truncates, so 109.9 over 100
			// gives 9.
			percentHeapIncrease  = (int) ((buckets[2] / buckets[1] * ONE_HUNDRED_PERCENT) - ONE_HUNDRED_PERCENT);
			
			boolean heapIncreasing = (percentHeapIncrease >= DEFAULT_LEAK_THRESHOLD);
			// Virtual memory always reports a verdict, good or bad; breakdown counters only report
			// a warning when increasing.
			if (!isBreakdownMemory) {
				if (heapIncreasing) {
					String leakComment = MessageFormat.format(Messages.getString("LookForNativeLeaks.native.heap.increasing"), percentHeapIncrease);
					recommendations.addProblem(leakComment);
				} else {
					recommendations.addGoodThing(Messages.getString("LookForNativeLeaks.no.native.leak"));
				}	
			} else {
				if (heapIncreasing) {
					String leakComment = MessageFormat.format(Messages.getString("LookForNativeLeaks.breakdown.native.heap.increasing"), memoryArea.getLabel(), percentHeapIncrease);
					recommendations.addWarning(leakComment);
				} 		
			}
		}
	}
	
	/**
	 * Extracts a (presumed) TwoDimensionalData from the data() using
	 * a given label
	 * @param data The data to extract from
	 * @param label The label to search for
	 * @return TwoDimensionalDataBuilder object or null if no TwoDimensional data can be found with the given label
	 */
	private TwoDimensionalDataBuilder getTwoDimensionalData(Data data, String label) {
		Data twodddata = data.getData(label);
		// Any label that is missing or not two-dimensional gives null rather than a cast failure.
		if (twodddata instanceof TwoDimensionalDataBuilder) {
			return (TwoDimensionalDataBuilder) twodddata;
		} else {
			return null;
		}
	}
	
}
