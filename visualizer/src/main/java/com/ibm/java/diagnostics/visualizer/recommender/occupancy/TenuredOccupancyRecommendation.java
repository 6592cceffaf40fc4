/*
 * Reuses the parent's mean occupancy comparison and its high and low handling, but only for
 * generational heaps, reading the tenured live and size series and naming the tenured area in
 * messages.
 */
package com.ibm.java.diagnostics.visualizer.recommender.occupancy;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * The occupancy check for the tenured area of a generational heap.
 */
public class TenuredOccupancyRecommendation extends OccupancyRecommendation {

	protected boolean appliesTo(AggregateData data) {
		return isGenerational(data);
	}

	protected String getLiveId() {
		return "VGCLabels.live.tenured.heap.after.gc";
	}

	protected String getSizeId() {
		return "VGCLabels.tenured.heap.size";
	}

	protected String getArea() {
		return RecommendationLabels.TENURED_AREA;
	}
}
