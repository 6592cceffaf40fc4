package com.ibm.java.diagnostics.visualizer.recommender.pause;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Warns when a pause is longer than the pause threshold; a policy that does
 * not collect concurrently is pointed at gencon where the JVM has it.
 */
public class LookForLongPauses extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData pauses = getAllPauseTimes(data);
		if (pauses == null || pauses.isEmpty()) {
			return;
		}
		// Only the single longest pause is compared, not the mean.
		double longest = pauses.getRawMaxY();
		// The comparison is strict: a pause equal to the threshold gives no warning.
		if (longest > helper.getLongPauseThreshold()) {
			addWarning(data, MessageFormat.format(RecommendationLabels.LONG_PAUSES,
					Double.valueOf(longest), Integer.valueOf(helper.getLongPauseThreshold())));
			// Gencon is suggested only for non-concurrent optthruput where the JVM offers it. The
			// warning above stands either way.
			if (!isConcurrent(data) && OPTTHRUPUT.equals(getGCMode(data)) && genconAvailable(data)) {
				addComment(data, RecommendationLabels.TRY_GENCON);
				addToCommandLine(data, XGCPOLICY, XGCPOLICY_GENCON);
			}
		}
	}
}
