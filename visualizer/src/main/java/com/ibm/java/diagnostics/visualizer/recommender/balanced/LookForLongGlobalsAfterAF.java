/*
 * For balanced runs, counts the pauses that were global or GGC collections caused by an allocation
 * failure and lasted longer than the helper's long-pause threshold. Any such pause adds a warning
 * with the count and heap size suggestions. Reasons are matched to pauses by sequence UID.
 */
package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCReasons;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * With balanced, a global collection after an allocation failure that pauses
 * longer than the pause threshold means the partial collections and global
 * mark phases did not keep up: heap sizes are suggested.
 */
public class LookForLongGlobalsAfterAF extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData pauses = getAllPauseTimes(data);
		TupleData reasons = data.getTupleData("VGCLabels.gc.reasons");
		// Needs both the pause and the reason tuples, since a pause cannot be classified without
		// its reason.
		if (!BALANCED.equals(getGCMode(data)) || pauses == null || reasons == null) {
			return;
		}
		TupleData scopes = data.getTupleData("VGCLabels.gc.scopes");
		int count = 0;
		for (DataPoint point : pauses.getDataPoints()) {
			// Looks up the reason recorded for the same collection by its sequence UID; pauses
			// with no matching reason point are skipped.
			DataPoint reason = reasons.getDataPoint(point.getSequenceUID());
			// All three conditions must hold: an allocation-failure reason, a global or GGC scope,
			// and a pause above the threshold.
			if (reason != null && (int) reason.getRawY() == VGCGCReasons.AF_INT
					&& (isCollectionOfGivenScope(scopes, point, VGCGCScopes.GLOBAL_INT)
					|| isCollectionOfGivenScope(scopes, point, VGCGCScopes.GGC_INT))
					&& point.getRawY() > helper.getLongPauseThreshold()) {
				count++;
			}
		}
		if (count > 0) {
			addWarning(data, MessageFormat.format(RecommendationLabels.LONG_GLOBALS_AFTER_AF,
					Integer.valueOf(count)));
			// Called once, however many long globals were found.
			suggestHeapSizes(data);
		}
	}
}
