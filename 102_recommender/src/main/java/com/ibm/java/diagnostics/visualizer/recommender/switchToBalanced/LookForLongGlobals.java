package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * With gencon on a 64 bit JVM that offers balanced, a global collection longer
 * than the pause threshold: balanced is suggested.
 */
public class LookForLongGlobals extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		Object mode = getGCMode(data);
		if (!is26VM(data) || !is64bitSystem(data)
				|| !(GENCON.equals(mode) || OPTTHRUPUT.equals(mode) || OPTAVGPAUSE.equals(mode))) {
			return;
		}
		TupleData pauses = getAllPauseTimes(data);
		if (!GENCON.equals(mode) || pauses == null) {
			return;
		}
		TupleData scopes = data.getTupleData("VGCLabels.gc.scopes");
		double longest = 0;
		for (DataPoint point : pauses.getDataPoints()) {
			if (isCollectionOfGivenScope(scopes, point, VGCGCScopes.GLOBAL_INT)) {
				longest = Math.max(longest, point.getRawY());
			}
		}
		if (longest > helper.getLongPauseThreshold()) {
			addComment(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_LONG_GLOBALS,
					Double.valueOf(longest)));
			addToCommandLine(data, XGCPOLICY, XGCPOLICY + BALANCED);
		}
	}
}
