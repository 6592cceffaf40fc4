/*
 * Warns, giving a percentage, when the mean unusable heap is too large a share of the mean heap
 * size; it needs both tuples to have points.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when on average more of the heap is unusable through fragmentation
 * than the fragmentation threshold allows.
 */
public class ConsiderFragmentation extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData unusable = data.getTupleData("VGCLabels.unusable.heap");
		TupleData heapSize = data.getTupleData("VGCLabels.flat.heap.size");
		if (unusable == null || unusable.isEmpty() || heapSize == null || heapSize.isEmpty()) {
			return;
		}
		// Divides means rather than averaging ratios at each point: with ONE_HUNDRED_PERCENT as
		// 100, a mean of 50 MB unusable over a mean heap of 400 MB gives 12.5, which rounds to 13.
		int percent = (int) Math.round(unusable.getRawMeanY() * ONE_HUNDRED_PERCENT / heapSize.getRawMeanY());
		if (percent > helper.getFragmentationThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.FRAGMENTATION, Integer.valueOf(percent)));
		}
	}
}
