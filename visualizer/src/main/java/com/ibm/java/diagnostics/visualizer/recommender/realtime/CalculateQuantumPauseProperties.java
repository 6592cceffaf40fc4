/*
 * Reads three separate series, for the minimum, mean and maximum quantum times, and records one
 * summary value from each series that is present and not empty; a missing series drops only its
 * own entry.
 */
package com.ibm.java.diagnostics.visualizer.recommender.realtime;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the shortest, mean and longest quantum pause of a realtime
 * (metronome) collector in the quantum pause summary.
 */
public class CalculateQuantumPauseProperties extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData min = data.getTupleData("WRTLabels.min.gc.quantum.time");
		TupleData mean = data.getTupleData("WRTLabels.mean.gc.quantum.time");
		TupleData max = data.getTupleData("WRTLabels.max.gc.quantum.time");
		if (min != null && !min.isEmpty()) {
			// This is the smallest value in the minimum series, which makes it the shortest
			// quantum overall.
			addToQuantumSummary(data, RecommendationLabels.SHORTEST_QUANTUM_PAUSE, Double.valueOf(min.getRawMinY()));
		}
		if (mean != null && !mean.isEmpty()) {
			// This is an unweighted mean of the per-point means, rounded to two decimals: 1.234
			// becomes round(123.4) / 100.0 = 1.23.
			addToQuantumSummary(data, RecommendationLabels.MEAN_QUANTUM_PAUSE,
					Double.valueOf(Math.round(mean.getRawMeanY() * 100) / 100.0));
		}
		if (max != null && !max.isEmpty()) {
			// This is the largest value in the maximum series.
			addToQuantumSummary(data, RecommendationLabels.LONGEST_QUANTUM_PAUSE, Double.valueOf(max.getRawMaxY()));
		}
	}
}
