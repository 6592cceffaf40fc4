/*
 * Runs the inherited pause computation only for generational data, counting points whose scope is
 * nursery or scavenge and filing their mean and longest under the nursery collections title.
 */
package com.ibm.java.diagnostics.visualizer.recommender.pause;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the longest pause of the nursery collections.
 */
public class CalculateNurseryPauseProperties extends CalculateGlobalPauseProperties {

	/**
	 * Generational data can also pass the base condition, where the global check takes the global
	 * collections title, so the two summaries stay apart.
	 */
	protected boolean appliesTo(AggregateData data) {
		return isGenerational(data);
	}

	protected boolean isInScope(TupleData scopes, DataPoint point) {
		return isCollectionOfGivenScope(scopes, point, VGCGCScopes.NURSERY_INT)
				|| isCollectionOfGivenScope(scopes, point, VGCGCScopes.SCAVENGE_INT);
	}

	protected String getTitle(AggregateData data) {
		return RecommendationLabels.NURSERY_COLLECTIONS;
	}
}
