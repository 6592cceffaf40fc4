/*
 * Counts the action codes in the action series into an array indexed by code, then reports each of
 * three codes that occurred at least once, with its count: low on heap as a problem with heap size
 * suggestions, and clearing soft references and using the transient heap as warnings.
 */
package com.ibm.java.diagnostics.visualizer.recommender.sovereign;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Looks at the actions a sovereign collector took after its collections:
 * running low on heap is a problem; clearing soft references and using the
 * transient heap are warnings.
 */
public class LookForActionCodes extends RecommendationBase implements Recommendation {

	private static final int CLEARING_SOFT_REFS = 4;
	private static final int USING_TRANSIENT_HEAP = 5;
	private static final int LOW_ON_HEAP = 6;

	public void recommend(AggregateData data) {
		TupleData actions = data.getTupleData("VGCLabels.action");
		if (actions == null || actions.isEmpty()) {
			return;
		}
		// The array is sized so that the largest code handled is a valid index, giving slots 0 to
		// 6; the other slots are filled but never read.
		int[] counts = new int[LOW_ON_HEAP + 1];
		for (DataPoint point : actions.getDataPoints()) {
			int action = (int) point.getRawY();
			// Codes below zero or above six are skipped, which keeps every index inside the array.
			if (action >= 0 && action < counts.length) {
				counts[action]++;
			}
		}
		if (counts[LOW_ON_HEAP] > 0) {
			addProblem(data, MessageFormat.format(RecommendationLabels.ACTION_LOW_ON_HEAP,
					Integer.valueOf(counts[LOW_ON_HEAP])));
			// Heap sizes are suggested only in the low heap case.
			suggestHeapSizes(data);
		}
		if (counts[CLEARING_SOFT_REFS] > 0) {
			addWarning(data, MessageFormat.format(RecommendationLabels.ACTION_SOFT_REFS,
					Integer.valueOf(counts[CLEARING_SOFT_REFS])));
		}
		if (counts[USING_TRANSIENT_HEAP] > 0) {
			addWarning(data, MessageFormat.format(RecommendationLabels.ACTION_TRANSIENT_HEAP,
					Integer.valueOf(counts[USING_TRANSIENT_HEAP])));
		}
	}
}
