package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Compares the live heap after collection in the last quarter of the run with
 * the first quarter: growth above the leak threshold suggests a leak.
 */
public class LookForMemoryLeak extends RecommendationBase implements Recommendation {

	private static final int QUARTERS = 4;

	public void recommend(AggregateData data) {
		TupleData live = data.getTupleData("VGCLabels.live.heap.after.global.gc");
		// The global series is preferred. The fallback is taken with fewer than four global
		// points, and it may be short too, in which case growthPercent gives null.
		if (live == null || live.length() < QUARTERS) {
			live = data.getTupleData("VGCLabels.live.normal.heap.after.gc");
		}
		Integer growth = growthPercent(live);
		if (growth != null && growth.intValue() > helper.getLeakThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.MEMORY_LEAK, growth));
		}
	}

	/**
	 * @return how far the values of the last quarter of the points sum above those of the first
	 *         quarter, in percent of the first; null for fewer than four points or a first
	 *         quarter that sums to nothing
	 */
	public static Integer growthPercent(TupleData tuple) {
		if (tuple == null || tuple.length() < QUARTERS) {
			return null;
		}
		DataPoint[] points = tuple.getDataPoints();
		// Integer division sets the quarter size. For example, 10 points give 2, so points 0 to 1
		// are compared with points 8 to 9 and the middle six are unused.
		int quarter = points.length / QUARTERS;
		double first = 0;
		double last = 0;
		for (int i = 0; i < quarter; i++) {
			first += points[i].getRawY();
			// This walks back from the last point, summing the same number of points as the first
			// quarter.
			last += points[points.length - 1 - i].getRawY();
		}
		// A first quarter of zero or below cannot be divided by, so the result is null.
		if (first <= 0) {
			return null;
		}
		// For example, a first quarter of 200 and a last quarter of 260 give 30.
		return Integer.valueOf((int) Math.round((last - first) * ONE_HUNDRED_PERCENT / first));
	}
}
