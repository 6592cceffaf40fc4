/*
 * Reads the series of request sizes that triggered allocation failures, takes its largest value
 * and, when that exceeds the helper's request size threshold, adds a warning that quotes both
 * numbers.
 */
package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when a collection was triggered by a request larger than the request
 * size threshold.
 */
public class LookForLargeAllocations extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData requests = data.getTupleData("VGCLabels.request.sizes.which.triggered.failures");
		// A missing or empty series gives no warning.
		if (requests == null || requests.isEmpty()) {
			return;
		}
		// The cast drops any fraction, so 2048.9 becomes 2048 before the comparison.
		long largest = (long) requests.getRawMaxY();
		// Strictly greater, so a largest request equal to the threshold gives no warning.
		if (largest > helper.getRequestSizeThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.LARGE_ALLOCATIONS,
					Long.valueOf(largest), Integer.valueOf(helper.getRequestSizeThreshold())));
		}
	}
}
