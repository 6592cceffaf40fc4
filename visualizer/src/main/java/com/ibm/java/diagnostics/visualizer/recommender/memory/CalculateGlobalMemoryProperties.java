/*
 * When the live-heap-after-global tuple has points, adds the mean and the largest live heap after
 * global collections to the summary, in MB to two decimals.
 */
package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the largest live heap after global collections.
 */
public class CalculateGlobalMemoryProperties extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData live = data.getTupleData("VGCLabels.live.heap.after.global.gc");
		if (live == null || live.isEmpty()) {
			return;
		}
		// Both figures use the same two-decimal rounding: 511.999 becomes 512.0.
		addToSummary(data, RecommendationLabels.MEAN_LIVE_HEAP_AFTER_GLOBAL,
				Double.valueOf(Math.round(getMeanAsMB(live) * 100) / 100.0));
		addToSummary(data, RecommendationLabels.LARGEST_LIVE_HEAP_AFTER_GLOBAL,
				Double.valueOf(Math.round(getMaxAsMB(live) * 100) / 100.0));
	}
}
