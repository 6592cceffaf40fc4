/*
 * Finds the longest pause among the global-scope collections of a gencon run that could switch to
 * balanced. If that pause is over the helper's long pause threshold, it suggests balanced and
 * reports the pause.
 */
package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * With gencon on a 64 bit JVM that offers balanced, a global collection longer
 * than the pause threshold: balanced is suggested.
 */
public class LookForLongGlobals extends SwitchToBalancedBase {

	public void recommend(AggregateData data) {
		if (!couldSwitchToBalanced(data)) {
			return;
		}
		TupleData pauses = getAllPauseTimes(data);
		// Only gencon runs go on, although couldSwitchToBalanced also lets optthruput and
		// optavgpause through.
		if (!GENCON.equals(getGCMode(data)) || pauses == null) {
			return;
		}
		TupleData scopes = data.getTupleData("VGCLabels.gc.scopes");
		// Stays 0 when no pause belongs to a global collection.
		double longest = 0;
		for (DataPoint point : pauses.getDataPoints()) {
			if (isCollectionOfGivenScope(scopes, point, VGCGCScopes.GLOBAL_INT)) {
				longest = Math.max(longest, point.getRawY());
			}
		}
		// For example, globals of 300 and 800 against a threshold of 500 suggest balanced and
		// report 800.
		if (longest > helper.getLongPauseThreshold()) {
			suggestBalanced(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_LONG_GLOBALS,
					Double.valueOf(longest)));
		}
	}
}
