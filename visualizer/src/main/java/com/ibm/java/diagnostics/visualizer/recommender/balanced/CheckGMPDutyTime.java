package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when global mark phases were running for more than half of the time
 * between the first and the last one: the heap is too small for the partial
 * collections to keep up.
 */
public class CheckGMPDutyTime extends RecommendationBase implements Recommendation {

	private static final int DUTY_THRESHOLD = 50;

	public void recommend(AggregateData data) {
		TupleData cycles = data.getTupleData("VGCLabels.gmp.cycle.time");
		// At least two cycles are needed to have a span between the first and the last.
		if (cycles == null || cycles.length() < 2) {
			return;
		}
		// The span runs from the first start to the last start, plus the last cycle's own
		// duration. For example, starts at 0 and 1000 with a last cycle of 200 give 1200.
		double elapsed = cycles.getRawMaxX() - cycles.getRawMinX() + cycles.getLastDataPoint().getRawY();
		if (elapsed <= 0) {
			return;
		}
		// With those numbers, 700 of total cycle time gives 58, which warns. A duty of exactly 50
		// does not.
		long duty = Math.round(cycles.getRawTotalY() * ONE_HUNDRED_PERCENT / elapsed);
		if (duty > DUTY_THRESHOLD) {
			addWarning(data, MessageFormat.format(RecommendationLabels.GMP_DUTY, Long.valueOf(duty)));
			suggestHeapSizes(data);
		}
	}
}
