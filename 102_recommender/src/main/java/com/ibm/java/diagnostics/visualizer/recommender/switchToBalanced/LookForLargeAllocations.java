package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, requests larger than the request
 * size threshold fragment a flat heap: balanced is suggested.
 */
public class LookForLargeAllocations extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		Object mode = getGCMode(data);
		if (!is26VM(data) || !is64bitSystem(data)
				|| !(GENCON.equals(mode) || OPTTHRUPUT.equals(mode) || OPTAVGPAUSE.equals(mode))) {
			return;
		}
		TupleData requests = data.getTupleData("VGCLabels.request.sizes.which.triggered.failures");
		if (requests != null && !requests.isEmpty() && requests.getRawMaxY() > helper.getRequestSizeThreshold()) {
			addComment(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_LARGE_ALLOCATIONS,
					Long.valueOf((long) requests.getRawMaxY())));
			addToCommandLine(data, XGCPOLICY, XGCPOLICY + BALANCED);
		}
	}
}
