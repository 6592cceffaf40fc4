/*
 * Warns, giving the peak, when the largest number of objects queued for finalization at any point
 * exceeds the helper's finalizer queue threshold; runs without that data are skipped.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when more objects wait for finalization than the finalizer threshold
 * allows.
 */
public class ConsiderFinalizers extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData queued = data.getTupleData("VGCLabels.objects.queued.for.finalization");
		if (queued == null || queued.isEmpty()) {
			return;
		}
		// The cast truncates: a peak of 1500.9 is reported as 1500, and the comparison uses that
		// truncated value.
		int max = (int) queued.getRawMaxY();
		if (max > helper.getFinalizerQueueThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.FINALIZERS_QUEUED,
					Integer.valueOf(max)));
		}
	}
}
