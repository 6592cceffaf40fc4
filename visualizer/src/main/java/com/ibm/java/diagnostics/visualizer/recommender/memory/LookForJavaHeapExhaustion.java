package com.ibm.java.diagnostics.visualizer.recommender.memory;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * A problem when the live heap after a collection reached the critically high
 * occupancy threshold of the heap size: heap sizes are suggested. The
 * sovereign and balanced subclasses look at the runs of their own collector.
 */
public class LookForJavaHeapExhaustion extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData live = data.getTupleData("VGCLabels.live.normal.heap.after.gc");
		TupleData heapSize = data.getTupleData("VGCLabels.flat.heap.size");
		// appliesTo is checked first, so each subclass limits the check to its own collector.
		if (!appliesTo(data) || live == null || live.isEmpty() || heapSize == null || heapSize.isEmpty()) {
			return;
		}
		// This compares the peak live heap with the peak heap size, and the two peaks may come
		// from different collections. For example, 950 of 1000 gives 95.
		int percent = (int) Math.round(live.getRawMaxY() * ONE_HUNDRED_PERCENT / heapSize.getRawMaxY());
		// The test is inclusive, so reaching the threshold exactly is already a problem.
		if (percent >= helper.getCriticallyHighOccupancyThreshold()) {
			addProblem(data, MessageFormat.format(RecommendationLabels.HEAP_EXHAUSTION, Integer.valueOf(percent)));
			suggestHeapSizes(data);
		}
	}

	/** @return true if the data comes from the collector this check is for */
	protected boolean appliesTo(AggregateData data) {
		// Sovereign and balanced runs are left to their own subclasses. Overrides must keep each
		// run to one class, or it is reported twice.
		return !isSovereign(data) && !BALANCED.equals(getGCMode(data));
	}
}
