package com.ibm.java.diagnostics.visualizer.recommender.sovereign;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;

/**
 * The heap exhaustion check for runs of the sovereign JVM.
 */
public class LookForJavaHeapExhaustion extends
		com.ibm.java.diagnostics.visualizer.recommender.memory.LookForJavaHeapExhaustion {

	/**
	 * Only sovereign runs use this check. The heap exhaustion logic is inherited unchanged.
	 */
	protected boolean appliesTo(AggregateData data) {
		return isSovereign(data);
	}
}
