package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Where the JVM offers gencon, a run with optavgpause is pointed at gencon,
 * which usually gives shorter pauses.
 */
public class CheckForOptavgpause extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		// Both conditions must hold, so gencon is never suggested to a JVM that lacks it. When
		// they do hold, a comment and the command line option are added together.
		if (OPTAVGPAUSE.equals(getGCMode(data)) && genconAvailable(data)) {
			addComment(data, RecommendationLabels.TRY_GENCON);
			addToCommandLine(data, XGCPOLICY, XGCPOLICY_GENCON);
		}
	}
}
