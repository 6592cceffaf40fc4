package com.ibm.java.diagnostics.visualizer.recommender.occupancy;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Compares the mean occupancy of the heap after collection (live heap over
 * heap size) with the high and low occupancy thresholds. The nursery and
 * tenured subclasses do the same for the areas of a generational heap.
 */
public class OccupancyRecommendation extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData live = data.getTupleData(getLiveId());
		TupleData size = data.getTupleData(getSizeId());
		// A mean size of zero or less returns here, before the division below could divide by
		// zero.
		if (!appliesTo(data) || live == null || live.isEmpty() || size == null || size.isEmpty()
				|| size.getRawMeanY() <= 0) {
			return;
		}
		// With ONE_HUNDRED_PERCENT as 100, a mean live heap of 300 over a mean heap size of 400
		// gives 75.
		int percent = (int) Math.round(live.getRawMeanY() * ONE_HUNDRED_PERCENT / size.getRawMeanY());
		// Both comparisons are strict. A percentage equal to either threshold falls through to the
		// good case.
		if (percent > helper.getHighOccupancyThreshold()) {
			highOccupancy(data, percent);
		} else if (percent < helper.getLowOccupancyThreshold()) {
			lowOccupancy(data, percent);
		} else {
			addGoodThing(data, MessageFormat.format(RecommendationLabels.OCCUPANCY_GOOD, getArea(), Integer.valueOf(percent)));
		}
	}

	/** The heap is fuller than the high threshold: ask for more free space after collections. */
	protected void highOccupancy(AggregateData data, int percent) {
		addWarning(data, MessageFormat.format(RecommendationLabels.OCCUPANCY_HIGH, getArea(), Integer.valueOf(percent)));
		// The suggested value is the free share the high threshold leaves. With
		// ONE_HUNDRED_PERCENT as 100 and a threshold of 70, XMINF is followed by "0.3".
		addToCommandLine(data, XMINF, XMINF + (ONE_HUNDRED_PERCENT - helper.getHighOccupancyThreshold())
				/ (double) ONE_HUNDRED_PERCENT);
		suggestHeapSizes(data);
	}

	/** The heap is emptier than the low threshold: a smaller heap would do. */
	protected void lowOccupancy(AggregateData data, int percent) {
		addComment(data, MessageFormat.format(RecommendationLabels.OCCUPANCY_LOW, getArea(), Integer.valueOf(percent)));
		suggestHeapSizes(data);
	}

	protected boolean appliesTo(AggregateData data) {
		return !isGenerational(data);
	}

	protected String getLiveId() {
		return "VGCLabels.live.normal.heap.after.gc";
	}

	protected String getSizeId() {
		return "VGCLabels.flat.heap.size";
	}

	protected String getArea() {
		return RecommendationLabels.HEAP;
	}
}
