package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Notes that the run used NUMA affinity, with the mean share of the heap that
 * was local to the collecting thread's node.
 */
public class NumaObservation extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData local = data.getTupleData("VGCLabels.local.numa.start");
		TupleData nonLocal = data.getTupleData("VGCLabels.non.local.numa.start");
		if (local == null || local.isEmpty() || nonLocal == null) {
			return;
		}
		// These are totals over all collections, so larger collections weigh more. For example,
		// 300 local and 100 non-local give 75.
		double total = local.getRawTotalY() + nonLocal.getRawTotalY();
		// A zero total would divide by zero, so no comment is added.
		if (total > 0) {
			addComment(data, MessageFormat.format(RecommendationLabels.NUMA_IN_USE,
					Long.valueOf(Math.round(local.getRawTotalY() * ONE_HUNDRED_PERCENT / total))));
		}
	}
}
