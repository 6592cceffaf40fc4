package com.ibm.java.diagnostics.visualizer.recommender.switchToBalanced;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;
import com.ibm.java.diagnostics.visualizer.recommender.RecommendationBase;

/**
 * What the checks that suggest the balanced policy share: which runs they
 * look at, and the suggestion itself.
 */
public abstract class SwitchToBalancedBase extends RecommendationBase implements Recommendation {

	/** @return true on a 64 bit JVM that offers balanced and runs gencon, optthruput or optavgpause */
	protected boolean couldSwitchToBalanced(AggregateData data) {
		// The mode is compared with equals, so a null mode matches none of the policies.
		Object mode = getGCMode(data);
		return is26VM(data) && is64bitSystem(data)
				&& (GENCON.equals(mode) || OPTTHRUPUT.equals(mode) || OPTAVGPAUSE.equals(mode));
	}

	protected void suggestBalanced(AggregateData data, String comment) {
		addComment(data, comment);
		// XGCPOLICY keys the command line entry, and BALANCED is appended to it as the policy
		// value.
		addToCommandLine(data, XGCPOLICY, XGCPOLICY + BALANCED);
	}
}
