/*
 * Warns when the share of global collections that compacted exceeds the helper's compact
 * proportion threshold. Global collections are the pause points whose scope is global or GGC;
 * compactions are the points of the compact-times tuple with a positive time.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when a larger share of the global collections compacted the heap
 * (took compaction time) than the compact fraction threshold allows.
 */
public class LookForExcessiveCompaction extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData compactions = data.getTupleData("VGCLabels.compact.times");
		TupleData pauses = getAllPauseTimes(data);
		// Only the compactions tuple must have points; an empty pause tuple leads to zero globals
		// and an early return below.
		if (compactions == null || compactions.isEmpty() || pauses == null) {
			return;
		}
		TupleData scopes = data.getTupleData("VGCLabels.gc.scopes");
		int globals = 0;
		for (DataPoint point : pauses.getDataPoints()) {
			if ((isCollectionOfGivenScope(scopes, point, VGCGCScopes.GLOBAL_INT)
					|| isCollectionOfGivenScope(scopes, point, VGCGCScopes.GGC_INT))) {
				globals++;
			}
		}
		int compacted = 0;
		for (DataPoint point : compactions.getDataPoints()) {
			if (point.getRawY() > 0) {
				compacted++;
			}
		}
		// Checked after counting, so no division by zero happens when no global collections were
		// found.
		if (globals == 0) {
			return;
		}
		// Integer division truncates, and the result is capped because compactions can outnumber
		// the matched globals: with ONE_HUNDRED_PERCENT as 100, 3 compactions over 8 globals give
		// 300 / 8 = 37.
		int percent = Math.min(ONE_HUNDRED_PERCENT, compacted * ONE_HUNDRED_PERCENT / globals);
		if (percent > helper.getCompactProportionThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.EXCESSIVE_COMPACTION,
					Integer.valueOf(percent)));
		}
	}
}
