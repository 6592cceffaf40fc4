package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * On a 64 bit JVM that offers balanced, nursery collections that percolated
 * to global collections: balanced is suggested.
 */
public class LookForGCPercolated extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		Object mode = getGCMode(data);
		if (!is26VM(data) || !is64bitSystem(data)
				|| !(GENCON.equals(mode) || OPTTHRUPUT.equals(mode) || OPTAVGPAUSE.equals(mode))) {
			return;
		}
		TupleData percolated = data.getTupleData("VGCLabels.gc.percolated");
		if (percolated != null && !percolated.isEmpty()) {
			addComment(data, MessageFormat.format(RecommendationLabels.BALANCED_FOR_PERCOLATED,
					Integer.valueOf(percolated.length())));
			addToCommandLine(data, XGCPOLICY, XGCPOLICY + BALANCED);
		}
	}
}
