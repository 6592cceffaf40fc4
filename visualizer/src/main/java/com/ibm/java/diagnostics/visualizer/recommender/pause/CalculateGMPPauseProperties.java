/*
 * Runs the inherited pause computation only for balanced-mode data, counting points of the global
 * mark phase scope and filing their mean and longest under the GMP collections title.
 */
package com.ibm.java.diagnostics.visualizer.recommender.pause;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the longest pause of the global mark phase collections.
 */
public class CalculateGMPPauseProperties extends CalculateGlobalPauseProperties {

	/**
	 * Balanced data can also pass the base condition, so this check and the global one may both
	 * report for the same run, each with its own scope and title.
	 */
	protected boolean appliesTo(AggregateData data) {
		return BALANCED.equals(getGCMode(data));
	}

	protected boolean isInScope(TupleData scopes, DataPoint point) {
		return isCollectionOfGivenScope(scopes, point, VGCGCScopes.GMP_INT);
	}

	protected String getTitle(AggregateData data) {
		return RecommendationLabels.GMP_COLLECTIONS;
	}
}
