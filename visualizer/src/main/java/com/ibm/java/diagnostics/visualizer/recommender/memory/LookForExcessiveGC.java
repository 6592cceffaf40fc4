package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * The share of time spent in collection pauses (from the summary): above 10%
 * the heap is likely too small, so heap sizes are suggested (not for a V8
 * engine, which takes no -mx); below 5% that is
 * good.
 */
public class LookForExcessiveGC extends RecommendationBase implements Recommendation {

	private static final double EXCESSIVE_OVERHEAD = 10;

	private static final double LOW_OVERHEAD = 5;

	public void recommend(AggregateData data) {
		Object overhead = getOverhead(data);
		// The overhead may be absent or not a number. Only a Double is judged.
		if (!(overhead instanceof Double)) {
			return;
		}
		double percent = ((Double) overhead).doubleValue();
		// An overhead from 5 to 10 inclusive gives neither a problem nor a good thing.
		if (percent > EXCESSIVE_OVERHEAD) {
			addProblem(data, MessageFormat.format(RecommendationLabels.EXCESSIVE_GC, overhead));
			// A V8 engine takes no -mx, so heap sizes are not suggested for it.
			if (!isV8(data)) {
				suggestHeapSizes(data);
			}
		} else if (percent < LOW_OVERHEAD) {
			addGoodThing(data, MessageFormat.format(RecommendationLabels.LOW_GC_OVERHEAD, overhead));
		}
	}
}
