/*
 * Uses the quanta-per-heartbeat series for two counts: each point is one heartbeat, and the sum of
 * the values is the total number of quanta. It then adds the number of synchronous collection
 * durations.
 */
package com.ibm.java.diagnostics.visualizer.recommender.realtime;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Counts the heartbeats of a realtime (metronome) collector and the quanta
 * they ran, and the synchronous collections, which pause the application
 * outright.
 */
public class CalculateCollectionCounts extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData quanta = data.getTupleData("WRTLabels.quanta.per.heartbeat");
		// Without heartbeat data nothing is recorded, not even the synchronous count.
		if (quanta == null || quanta.isEmpty()) {
			return;
		}
		addToSummary(data, RecommendationLabels.HEARTBEATS, Integer.valueOf(quanta.length()));
		// The total is rounded to a whole number, so points 3, 4 and 5 give 12.
		addToSummary(data, RecommendationLabels.QUANTA, Long.valueOf(Math.round(quanta.getRawTotalY())));
		TupleData synchronous = data.getTupleData("WRTLabels.synch.gc.durations");
		// A missing synchronous series counts as zero collections.
		addToSummary(data, makeLabel(RecommendationLabels.SYNCHRONOUS_COLLECTIONS,
				RecommendationLabels.NUMBER_OF_COLLECTIONS), Integer.valueOf(synchronous == null ? 0 : synchronous.length()));
	}
}
