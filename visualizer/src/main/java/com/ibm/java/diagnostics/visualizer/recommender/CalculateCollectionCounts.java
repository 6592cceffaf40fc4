/*
 * Adds collection counts to the summary, taken from the pause-time points: gencon gets separate
 * global and nursery counts, balanced gets separate global and partial counts, and any other
 * policy gets one total. Sun or V8 data, and runs with no pauses, add nothing. The policy comes
 * from getGCMode, so the split depends on a GC mode having been recorded.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Counts the collections of the run, split by scope where the policy has
 * more than one kind of collection.
 */
public class CalculateCollectionCounts extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData pauses = getAllPauseTimes(data);
		if (pauses == null || pauses.isEmpty() || isSun(data) || isV8(data)) {
			return;
		}
		Object policy = getGCMode(data);
		if (GENCON.equals(policy)) {
			count(data, pauses, RecommendationLabels.GLOBAL_COLLECTIONS, VGCGCScopes.GLOBAL_INT);
			count(data, pauses, RecommendationLabels.NURSERY_COLLECTIONS, VGCGCScopes.NURSERY_INT, VGCGCScopes.SCAVENGE_INT);
		} else if (BALANCED.equals(policy)) {
			count(data, pauses, RecommendationLabels.GLOBAL_COLLECTIONS, VGCGCScopes.GLOBAL_INT, VGCGCScopes.GGC_INT);
			count(data, pauses, RecommendationLabels.PARTIAL_COLLECTIONS, VGCGCScopes.PARTIAL_INT);
		} else {
			// Any other policy, including none recorded, reports the number of pause points as the
			// total.
			addToSummary(data, RecommendationLabels.NUMBER_OF_COLLECTIONS, Integer.valueOf(pauses.length()));
		}
	}

	/**
	 * Counts the pause points whose scope in the scopes tuple matches one of the given scope
	 * codes, and stores the count under a label built from the title and the number-of-collections
	 * label.
	 */
	private void count(AggregateData data, TupleData pauses, String title, int... scopeInts) {
		TupleData scopes = data.getTupleData("VGCLabels.gc.scopes");
		int count = 0;
		for (DataPoint point : pauses.getDataPoints()) {
			// Each scope code is tested separately, so one label can cover several codes, for
			// example nursery and scavenge.
			for (int scope : scopeInts) {
				if (isCollectionOfGivenScope(scopes, point, scope)) {
					count++;
				}
			}
		}
		addToSummary(data, makeLabel(title, RecommendationLabels.NUMBER_OF_COLLECTIONS), Integer.valueOf(count));
	}
}
