/*
 * Adds the largest request size that triggered an allocation failure to the summary, when that
 * tuple has points.
 */
package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the largest request that triggered a collection.
 */
public class FindLargestAllocation extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData requests = data.getTupleData("VGCLabels.request.sizes.which.triggered.failures");
		if (requests != null && !requests.isEmpty()) {
			// The cast truncates the raw maximum toward zero, so 1048576.7 is recorded as 1048576,
			// in the tuple's raw units.
			addToSummary(data, RecommendationLabels.LARGEST_ALLOCATION,
					Long.valueOf((long) requests.getRawMaxY()));
		}
	}
}
