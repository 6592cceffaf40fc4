/*
 * Divides the peak native memory in use by the peak reserved memory, rounds the result to a whole
 * percent, and files a problem under the native analysis when that percent reaches the helper's
 * critically high occupancy threshold.
 */
package com.ibm.java.diagnostics.visualizer.recommender.nativeMemory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * A problem when the native memory in use reached the critically high
 * occupancy threshold of the address space the process reserved.
 */
public class LookForNativeMemoryExhaustion extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData inUse = data.getTupleData("NativeMemoryLabels.inuse");
		TupleData reserved = data.getTupleData("NativeMemoryLabels.reserved");
		// A reserved peak of zero or less would make the division meaningless, so the check stops
		// there.
		if (inUse == null || inUse.isEmpty() || reserved == null || reserved.isEmpty()
				|| reserved.getRawMaxY() <= 0) {
			return;
		}
		// Each peak is the maximum of its own series, so the two may come from different points in
		// the run.
		int percent = (int) Math.round(inUse.getRawMaxY() * ONE_HUNDRED_PERCENT / reserved.getRawMaxY());
		// The comparison includes equality, so reaching the threshold exactly counts.
		if (percent >= helper.getCriticallyHighOccupancyThreshold()) {
			addProblemToNativeAnalysis(data, MessageFormat.format(RecommendationLabels.NATIVE_EXHAUSTION,
					Integer.valueOf(percent)));
		}
	}
}
