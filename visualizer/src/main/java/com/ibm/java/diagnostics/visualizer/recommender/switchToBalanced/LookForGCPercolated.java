package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, nursery collections that percolated
 * to global collections: balanced is suggested.
 */
public class LookForGCPercolated extends SwitchToBalancedBase {

	public void recommend(AggregateData data) {
		if (!couldSwitchToBalanced(data)) {
			return;
		}
		TupleData percolated = data.getTupleData("VGCLabels.gc.percolated");
		// The number of percolated collections is the number of data points, not a sum of their
		// values.
		if (percolated != null && !percolated.isEmpty()) {
			suggestBalanced(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_PERCOLATED,
					Integer.valueOf(percolated.length())));
		}
	}
}
