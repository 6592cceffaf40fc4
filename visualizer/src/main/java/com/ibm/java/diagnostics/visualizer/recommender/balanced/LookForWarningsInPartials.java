package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Partial collections that ended with a warning (a mark invoked or a copy
 * forward aborted) mean the heap is short of free regions: heap sizes are
 * suggested.
 */
public class LookForWarningsInPartials extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData warnings = data.getTupleData("VGCLabels.partial.warnings");
		// With no entries, no partial collection ended with a warning.
		if (warnings == null || warnings.isEmpty()) {
			return;
		}
		// Each point counts as one warned partial. Any single one is enough for the warning and
		// the heap size suggestion.
		addWarning(data, MessageFormat.format(RecommendationLabels.PARTIAL_WARNINGS,
				Integer.valueOf(warnings.length())));
		suggestHeapSizes(data);
	}
}
