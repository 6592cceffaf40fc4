/*
 * Runs the inherited pause computation only where isSun holds, counting points whose scope is
 * young or nursery and filing their mean and longest under the young collections title.
 */
package com.ibm.java.diagnostics.visualizer.recommender.oracle;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateGlobalPauseProperties;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the longest pause of the young (G1) or nursery collections of an
 * Oracle JVM.
 */
public class CalculateYoungPauseProperties extends CalculateGlobalPauseProperties {

	/**
	 * This is needed because the base condition returns false for isSun data.
	 */
	protected boolean appliesTo(AggregateData data) {
		return isSun(data);
	}

	protected boolean isInScope(TupleData scopes, DataPoint point) {
		// Either scope counts, so both feed one count and one total.
		return isCollectionOfGivenScope(scopes, point, VGCGCScopes.YOUNG_INT)
				|| isCollectionOfGivenScope(scopes, point, VGCGCScopes.NURSERY_INT);
	}

	protected String getTitle(AggregateData data) {
		return RecommendationLabels.YOUNG_COLLECTIONS;
	}
}
