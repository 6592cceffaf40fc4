package com.ibm.java.diagnostics.visualizer.recommender.pause;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean share of time spent in collection pauses, from the
 * proportion of each interval spent in garbage collection.
 */
public class CalculateMeanOverhead extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData proportion = data.getTupleData("VGCLabels.proportion.gc");
		if (proportion != null && !proportion.isEmpty()) {
			addToSummary(data, RecommendationLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES,
					Double.valueOf(Math.round(proportion.getRawMeanY() * 100) / 100.0));
		}
	}
}
