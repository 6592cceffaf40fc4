package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, a mean pause longer than the pause
 * threshold: balanced, which collects the heap in parts, is suggested.
 */
public class LookForLongPauses extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		Object mode = getGCMode(data);
		if (!is26VM(data) || !is64bitSystem(data)
				|| !(GENCON.equals(mode) || OPTTHRUPUT.equals(mode) || OPTAVGPAUSE.equals(mode))) {
			return;
		}
		TupleData pauses = getAllPauseTimes(data);
		if (pauses != null && !pauses.isEmpty() && pauses.getRawMeanY() > helper.getLongPauseThreshold()) {
			addComment(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_LONG_PAUSES,
					Long.valueOf(Math.round(pauses.getRawMeanY()))));
			addToCommandLine(data, XGCPOLICY, XGCPOLICY + BALANCED);
		}
	}
}
