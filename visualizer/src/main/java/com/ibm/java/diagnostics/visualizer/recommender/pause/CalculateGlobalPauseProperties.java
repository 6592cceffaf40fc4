package com.ibm.java.diagnostics.visualizer.recommender.pause;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the longest pause of the global collections. The
 * subclasses do the same for the collections of another scope.
 */
public class CalculateGlobalPauseProperties extends RecommendationBase implements Recommendation {

	/**
	 * Subclasses change only appliesTo, isInScope and getTitle. The summing and rounding here
	 * serve every scope.
	 */
	public void recommend(AggregateData data) {
		TupleData pauses = getAllPauseTimes(data);
		if (pauses == null || pauses.isEmpty() || !appliesTo(data)) {
			return;
		}
		// The scope of each pause comes from this data. It is passed as found, without a null
		// check, to isCollectionOfGivenScope.
		TupleData scopes = data.getTupleData("VGCLabels.gc.scopes");
		double total = 0;
		double longest = 0;
		int count = 0;
		for (DataPoint point : pauses.getDataPoints()) {
			if (isInScope(scopes, point)) {
				total += point.getRawY();
				// The longest pause starts at 0, so it is never reported as negative.
				longest = Math.max(longest, point.getRawY());
				count++;
			}
		}
		// Without any collection of this scope nothing is added, which also avoids dividing by a
		// count of zero.
		if (count > 0) {
			// The mean is rounded to two decimals. Three pauses totalling 37 give 12.33.
			addToSummary(data, makeLabel(getTitle(data), RecommendationLabels.MEAN_PAUSE),
					Double.valueOf(Math.round(total / count * 100) / 100.0));
			addToSummary(data, makeLabel(getTitle(data), RecommendationLabels.LONGEST_PAUSE),
					Double.valueOf(longest));
		}
	}

	/** @return true if the data comes from a collector this scope belongs to */
	protected boolean appliesTo(AggregateData data) {
		return !isSun(data) && !isV8(data) && !METRONOME.equals(getGCMode(data));
	}

	/** @return true if the collection is of the scope looked at */
	protected boolean isInScope(TupleData scopes, DataPoint point) {
		return isCollectionOfGivenScope(scopes, point, VGCGCScopes.GLOBAL_INT)
				|| isCollectionOfGivenScope(scopes, point, VGCGCScopes.GGC_INT);
	}

	/** @return the title the labels get, null where every collection is global */
	protected String getTitle(AggregateData data) {
		// Every scope but this one has its own title. The global title is only needed where other
		// scopes exist too.
		if (isGenerational(data) || BALANCED.equals(getGCMode(data))) {
			return RecommendationLabels.GLOBAL_COLLECTIONS;
		}
		return null;
	}
}
