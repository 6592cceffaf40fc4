package com.ibm.java.diagnostics.visualizer.recommender.nativeMemory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.memory.LookForMemoryLeak;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Compares the native memory in use in the last quarter of the run with the
 * first quarter: growth above the leak threshold suggests a native leak.
 */
public class LookForLeaks extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		Integer growth = LookForMemoryLeak.growthPercent(data.getTupleData("NativeMemoryLabels.inuse"));
		// Null means too few points or a first quarter summing to nothing. Then nothing is
		// reported, not even a good thing.
		if (growth == null) {
			return;
		}
		// Growth at or below the threshold, including shrinkage, is reported as a good thing.
		if (growth.intValue() > helper.getLeakThreshold()) {
			addWarningToNativeAnalysis(data, MessageFormat.format(RecommendationLabels.NATIVE_LEAK, growth));
		} else {
			addGoodThingToNativeAnalysis(data, RecommendationLabels.NATIVE_NO_LEAK);
		}
	}
}
