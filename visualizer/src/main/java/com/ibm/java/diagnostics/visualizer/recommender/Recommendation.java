package com.ibm.java.diagnostics.visualizer.recommender;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;

/**
 * An interface to be implemented by classes wanting to make recommendations
 * based on aggregate data.
 *
 */
public interface Recommendation {
	/**
	 * Returns nothing, so any result must be recorded on the given aggregate data or elsewhere by
	 * the implementation.
	 */
	public void recommend(AggregateData aggregateData);
}
