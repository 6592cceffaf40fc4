/*
 * When the GMP collections tuple has points, adds two summary entries under the GMP collections
 * heading: the number of points as the cycle count, and the mean of their values, to two decimals,
 * as the mean increments.
 */
package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records how many global mark phase cycles ran and the mean number of
 * increments each took.
 */
public class CalculateGMPCycleCounts extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData cycles = data.getTupleData("VGCLabels.gmp.collections");
		if (cycles == null || cycles.isEmpty()) {
			return;
		}
		// Both entries are labelled through makeLabel with the same heading.
		addToSummary(data, makeLabel(RecommendationLabels.GMP_COLLECTIONS, RecommendationLabels.NUMBER_OF_CYCLES),
				Integer.valueOf(cycles.length()));
		// Two-decimal rounding: a mean of 3.456 is recorded as 3.46.
		addToSummary(data, makeLabel(RecommendationLabels.GMP_COLLECTIONS, RecommendationLabels.MEAN_INCREMENTS),
				Double.valueOf(Math.round(cycles.getRawMeanY() * 100) / 100.0));
	}
}
