package com.ibm.java.diagnostics.visualizer.recommender.occupancy;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * The occupancy check for the nursery of a generational heap. A full nursery
 * after collection means too many objects survive it: a nursery twice as
 * large is suggested. An empty one is as it should be.
 */
public class NurseryOccupancyRecommendation extends OccupancyRecommendation {

	/**
	 * Both the nursery size data and the base class's check use getSizeId(), so recommend() has
	 * already found this data present and non-empty.
	 */
	protected void highOccupancy(AggregateData data, int percent) {
		addWarning(data, MessageFormat.format(RecommendationLabels.OCCUPANCY_HIGH, getArea(), Integer.valueOf(percent)));
		TupleData nursery = data.getTupleData(getSizeId());
		// The size is twice the largest nursery size in MB, rounded. A largest nursery of 64.4 MB
		// gives NURSERY_SIZE followed by "129m".
		addToCommandLine(data, NURSERY_SIZE, NURSERY_SIZE + Math.round(2 * getMaxAsMB(nursery)) + "m");
	}

	/**
	 * A nearly empty nursery counts as good, where the base class adds a comment and suggests heap
	 * sizes instead.
	 */
	protected void lowOccupancy(AggregateData data, int percent) {
		addGoodThing(data, MessageFormat.format(RecommendationLabels.OCCUPANCY_GOOD, getArea(), Integer.valueOf(percent)));
	}

	/**
	 * Only a generational heap has a nursery. The flat heap check in the base class covers the
	 * other case.
	 */
	protected boolean appliesTo(AggregateData data) {
		return isGenerational(data);
	}

	protected String getLiveId() {
		return "VGCLabels.live.nursery.heap.after.gc";
	}

	protected String getSizeId() {
		return "VGCLabels.nursery.size";
	}

	protected String getArea() {
		return RecommendationLabels.NURSERY;
	}
}
