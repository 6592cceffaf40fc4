package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records how fast the collector frees memory: the mean of the rate of
 * garbage collection (amount freed per millisecond of the interval before
 * each collection), in megabytes per minute.
 */
public class CalculateRateOfGarbageCollection extends RecommendationBase implements Recommendation {

	private static final double MILLISECONDS_PER_MINUTE = 60 * 1000;

	public void recommend(AggregateData data) {
		TupleData rate = data.getTupleData("VGCLabels.gc.rate");
		if (rate != null && !rate.isEmpty()) {
			// The mean rate is per millisecond, so multiplying by 60,000 gives megabytes per
			// minute. For example, a mean of 0.5 becomes 30,000.
			double perMinute = rate.getMeanY(VGCAxes.MB) * MILLISECONDS_PER_MINUTE;
			// The value is rounded to two decimals, so 1234.5678 is recorded as 1234.57. With no
			// rate data, no summary entry is made.
			addToSummary(data, RecommendationLabels.RATE_OF_GARBAGE_COLLECTION,
					Double.valueOf(Math.round(perMinute * 100) / 100.0));
		}
	}
}
