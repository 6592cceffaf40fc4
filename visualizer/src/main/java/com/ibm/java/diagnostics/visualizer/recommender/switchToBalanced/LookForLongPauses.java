package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, a mean pause longer than the pause
 * threshold: balanced, which collects the heap in parts, is suggested.
 */
public class LookForLongPauses extends SwitchToBalancedBase {

	public void recommend(AggregateData data) {
		if (!couldSwitchToBalanced(data)) {
			return;
		}
		TupleData pauses = getAllPauseTimes(data);
		// This compares the mean pause, unlike the pause package check, which compares the
		// longest.
		if (pauses != null && !pauses.isEmpty() && pauses.getRawMeanY() > helper.getLongPauseThreshold()) {
			suggestBalanced(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_LONG_PAUSES,
					Long.valueOf(Math.round(pauses.getRawMeanY()))));
		}
	}
}
