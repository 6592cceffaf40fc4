package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, requests larger than the request
 * size threshold fragment a flat heap: balanced is suggested.
 */
public class LookForLargeAllocations extends SwitchToBalancedBase {

	public void recommend(AggregateData data) {
		if (!couldSwitchToBalanced(data)) {
			return;
		}
		TupleData requests = data.getTupleData("VGCLabels.request.sizes.which.triggered.failures");
		// Only the largest request is compared, and strictly: a request equal to the threshold
		// suggests nothing.
		if (requests != null && !requests.isEmpty() && requests.getRawMaxY() > helper.getRequestSizeThreshold()) {
			suggestBalanced(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_LARGE_ALLOCATIONS,
					Long.valueOf((long) requests.getRawMaxY())));
		}
	}
}
