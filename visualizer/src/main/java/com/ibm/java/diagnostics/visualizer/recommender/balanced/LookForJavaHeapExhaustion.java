package com.ibm.java.diagnostics.visualizer.recommender.balanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;

/**
 * The heap exhaustion check for runs of the balanced policy.
 */
public class LookForJavaHeapExhaustion extends
		com.ibm.java.diagnostics.visualizer.recommender.memory.LookForJavaHeapExhaustion {

	/**
	 * This limits the inherited check to balanced runs. The base class excludes them, so each run
	 * is checked exactly once.
	 */
	protected boolean appliesTo(AggregateData data) {
		return BALANCED.equals(getGCMode(data));
	}
}
