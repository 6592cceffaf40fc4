/*
 * For runs isGenerational accepts, adds the mean nursery size, amount flipped and amount tenured
 * to the summary in MB, each under the nursery collections heading. A tuple that is missing or
 * empty is skipped without affecting the others.
 */
package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * With gencon, records the mean nursery size and the mean amounts flipped and
 * tenured by the nursery collections.
 */
public class CalculateNurseryMemoryProperties extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		if (!isGenerational(data)) {
			return;
		}
		put(data, "VGCLabels.nursery.size", RecommendationLabels.MEAN_NURSERY_SIZE);
		put(data, "VGCLabels.amount.flipped", RecommendationLabels.MEAN_AMOUNT_FLIPPED);
		put(data, "VGCLabels.amount.tenured", RecommendationLabels.MEAN_AMOUNT_TENURED);
	}

	/**
	 * Shared by the three figures: the id picks the tuple, the label names the item, and the value
	 * is the tuple's mean in MB rounded to two decimals, so 63.996 becomes 64.0.
	 */
	private void put(AggregateData data, String id, String label) {
		TupleData tuple = data.getTupleData(id);
		if (tuple != null && !tuple.isEmpty()) {
			addToSummary(data, makeLabel(RecommendationLabels.NURSERY_COLLECTIONS, label),
					Double.valueOf(Math.round(getMeanAsMB(tuple) * 100) / 100.0));
		}
	}
}
