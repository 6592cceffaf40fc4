/*
 * Adds a comment with the total arraylet leaf amount, rounded to a whole number, when that tuple
 * exists and sums to more than zero.
 */
package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

import java.text.MessageFormat;

/**
 * Notes how much was allocated in arraylet leaves, that is in arrays too
 * large for one region.
 */
public class ArrayletleafObservation extends RecommendationBase implements Recommendation {

	public void recommend(AggregateData data) {
		TupleData leaves = data.getTupleData("VGCLabels.arraylet.leaf");
		// Requires a positive total, so a tuple whose points are all zero adds no comment.
		if (leaves == null || leaves.isEmpty() || leaves.getRawTotalY() <= 0) {
			return;
		}
		// Math.round of a double yields a long, so 2047.5 becomes 2048.
		addComment(data, MessageFormat.format(RecommendationLabels.ARRAYLET_LEAVES,
				Long.valueOf(Math.round(leaves.getRawTotalY()))));
	}
}
