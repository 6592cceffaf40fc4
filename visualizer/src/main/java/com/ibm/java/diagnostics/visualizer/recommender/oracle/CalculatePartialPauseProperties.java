/*
 * Runs the inherited mean and longest pause computation only where isSun holds, counting just
 * points of the G1 partial scope and filing them under the partial collections title.
 */
package com.ibm.java.diagnostics.visualizer.recommender.oracle;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateGlobalPauseProperties;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the longest pause of the partial collections of an
 * Oracle JVM.
 */
public class CalculatePartialPauseProperties extends CalculateGlobalPauseProperties {

	/**
	 * This overrides the base condition, which returns false for this data.
	 */
	protected boolean appliesTo(AggregateData data) {
		return isSun(data);
	}

	protected boolean isInScope(TupleData scopes, DataPoint point) {
		// Full and young scopes are left to the other checks for this JVM.
		return isCollectionOfGivenScope(scopes, point, VGCGCScopes.G1_PARTIAL_INT);
	}

	protected String getTitle(AggregateData data) {
		return RecommendationLabels.PARTIAL_COLLECTIONS;
	}
}
