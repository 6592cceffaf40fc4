package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, class unloading taking more than a
 * tenth of the pause time: balanced, which unloads classes incrementally, is
 * suggested.
 */
public class LookforExcessiveClassUnloading extends SwitchToBalancedBase {

	private static final int CLASS_UNLOADING_THRESHOLD = 10;

	public void recommend(AggregateData data) {
		if (!couldSwitchToBalanced(data)) {
			return;
		}
		TupleData unloading = data.getTupleData("VGCLabels.class.unloading.time");
		TupleData pauses = getAllPauseTimes(data);
		// A total pause time of zero or less returns here, before the division below.
		if (unloading == null || unloading.isEmpty() || pauses == null || pauses.getRawTotalY() <= 0) {
			return;
		}
		// Total unloading time is taken as a share of total pause time. With ONE_HUNDRED_PERCENT
		// as 100, 150 over 1000 gives 15, which exceeds the threshold.
		long percent = Math.round(unloading.getRawTotalY() * ONE_HUNDRED_PERCENT / pauses.getRawTotalY());
		if (percent > CLASS_UNLOADING_THRESHOLD) {
			suggestBalanced(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_CLASS_UNLOADING,
					Long.valueOf(percent)));
		}
	}
}
