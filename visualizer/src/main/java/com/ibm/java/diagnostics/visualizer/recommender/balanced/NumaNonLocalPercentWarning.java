/*
 * Warns, giving the rounded mean, when the mean non-local NUMA percentage is above the threshold;
 * missing or empty data is skipped.
 */
package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when on average more than half of the NUMA memory touched by a
 * collection was not local.
 */
public class NumaNonLocalPercentWarning extends RecommendationBase implements Recommendation {

	/**
	 * Compared strictly after rounding: a mean of 50.4 rounds to 50 and does not warn, while 50.5
	 * rounds to 51 and does.
	 */
	private static final int NON_LOCAL_THRESHOLD = 50;

	public void recommend(AggregateData data) {
		TupleData nonLocal = data.getTupleData("VGCLabels.non.local.percent.numa");
		if (nonLocal == null || nonLocal.isEmpty()) {
			return;
		}
		long percent = Math.round(nonLocal.getRawMeanY());
		if (percent > NON_LOCAL_THRESHOLD) {
			addWarning(data, MessageFormat.format(RecommendationLabels.NUMA_NON_LOCAL, Long.valueOf(percent)));
		}
	}
}
