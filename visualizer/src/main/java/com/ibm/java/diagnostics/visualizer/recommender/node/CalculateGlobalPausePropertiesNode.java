/*
 * Reuses the inherited pause averaging, but runs only for V8 data, counts only pauses whose scope
 * is mark-sweep, and files the mean and longest under the mark-sweep title.
 */
package com.ibm.java.diagnostics.visualizer.recommender.node;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataPoint;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCGCScopes;
import com.ibm.java.diagnostics.visualizer.recommender.pause.CalculateGlobalPauseProperties;
import com.ibm.java.diagnostics.visualizer.recommender.util.RecommendationLabels;

/**
 * Records the mean and the longest pause of the mark-sweep collections of a
 * V8 (Node.js) engine.
 */
public class CalculateGlobalPausePropertiesNode extends CalculateGlobalPauseProperties {

	/**
	 * This replaces the base condition, which excludes V8 data, so this check runs for V8 alone.
	 */
	protected boolean appliesTo(AggregateData data) {
		return isV8(data);
	}

	/**
	 * Scavenges and other scopes of a V8 run are skipped.
	 */
	protected boolean isInScope(TupleData scopes, DataPoint point) {
		return isCollectionOfGivenScope(scopes, point, VGCGCScopes.MARK_SWEEP_INT);
	}

	protected String getTitle(AggregateData data) {
		return RecommendationLabels.MARK_SWEEP_COLLECTIONS;
	}
}
