package com.ibm.java.diagnostics.visualizer.recommender.nativeMemory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Compares the native memory in use in the last quarter of the run with the
 * first quarter: growth above the leak threshold suggests a native leak.
 */
public class LookForLeaks extends RecommendationBase implements Recommendation {

	private static final int QUARTERS = 4;

	public void recommend(AggregateData data) {
		TupleData inUse = data.getTupleData("NativeMemoryLabels.inuse");
		if (inUse == null || inUse.length() < QUARTERS) {
			return;
		}
		DataPoint[] points = inUse.getDataPoints();
		int quarter = points.length / QUARTERS;
		double first = 0;
		double last = 0;
		for (int i = 0; i < quarter; i++) {
			first += points[i].getRawY();
			last += points[points.length - 1 - i].getRawY();
		}
		if (first <= 0) {
			return;
		}
		int growth = (int) Math.round((last - first) * ONE_HUNDRED_PERCENT / first);
		if (growth > helper.getLeakThreshold()) {
			addWarningToNativeAnalysis(data, MessageFormat.format(RecommendationLabels.NATIVE_LEAK, Integer.valueOf(growth)));
		} else {
			addGoodThingToNativeAnalysis(data, RecommendationLabels.NATIVE_NO_LEAK);
		}
	}
}
