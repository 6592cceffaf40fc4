/*
 * Adds three run-wide figures to the summary, each only when its tuple exists and has points: the
 * largest heap size in MB, the mean interval between collections, and the number of JVM restart
 * points.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the properties of the whole run: the largest heap size, the mean
 * interval between collections and how often the JVM restarted.
 */
public class CalculateGlobalProperties extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData heapSize = data.getTupleData("VGCLabels.flat.heap.size");
		// Math.round(x * 100) / 100.0 keeps two decimals: 1023.456 becomes 102345.6, rounds to
		// 102346, and gives 1023.46.
		if (heapSize != null && !heapSize.isEmpty()) {
			addToSummary(data, RecommendationLabels.LARGEST_HEAP_SIZE,
					Double.valueOf(Math.round(getMaxAsMB(heapSize) * 100) / 100.0));
		}
		TupleData intervals = data.getTupleData("VGCLabels.trigger.intervals");
		if (intervals != null && !intervals.isEmpty()) {
			addToSummary(data, RecommendationLabels.MEAN_INTERVAL_BETWEEN_COLLECTIONS,
					Double.valueOf(Math.round(intervals.getRawMeanY() * 100) / 100.0));
		}
		TupleData restarts = data.getTupleData("VGCLabels.jvm.restarts");
		if (restarts != null && !restarts.isEmpty()) {
			// Each point in the restarts tuple is one restart, so the count is its length.
			addToSummary(data, RecommendationLabels.JVM_RESTARTS, Integer.valueOf(restarts.length()));
		}
	}
}
