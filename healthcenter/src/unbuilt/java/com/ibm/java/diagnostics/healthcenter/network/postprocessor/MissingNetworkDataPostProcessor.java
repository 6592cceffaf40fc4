/*
 * Chooses the missing network data advice from four messages, based on whether the Java
 * specification level is below 8 and whether the agent is older than THREE_04_AGENT_LEVEL.
 */
package com.ibm.java.diagnostics.healthcenter.network.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.network.Messages;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingNetworkDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	private static final String DATA_LABEL = Messages.getString("Network.label");
	protected static final String THREE_04_AGENT_LEVEL = "3.0.4.20160622";

	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		String advice;

		// Network Data needs 8 or greater
		int javaVer = getJavaVersion(data);

		// An unknown version (-1) takes the Java 8 or later branch. A specification version of 1.7
		// gives 7 and the before-Java-8 messages, while 11 parses as -1 and gets the later ones.
		if (javaVer != -1 && javaVer < 8) {

			if (isAgentOlderThan(THREE_04_AGENT_LEVEL,data)) {
				advice = Messages.getString("Network.advice.beforeJava8AndOldAgent");
			} else {
				advice = Messages.getString("Network.advice.beforeJava8");
			}
			
		} else {
			if (isAgentOlderThan(THREE_04_AGENT_LEVEL,data)) {
				advice = Messages.getString("Network.advice.oldAgent");
			} 			
			else {
				advice = Messages.getString("Network.advice");
			}
		}

		return advice;
	}

	@Override
	protected String getRecommendationLabel() {
		return NetworkLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		return "network_subsystem";
	}
}
