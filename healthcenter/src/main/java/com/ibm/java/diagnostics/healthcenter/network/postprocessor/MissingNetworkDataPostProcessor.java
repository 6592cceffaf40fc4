package com.ibm.java.diagnostics.healthcenter.network.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.network.Messages;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

/**
 * Adds recommendations if the data is missing for the Network page
 */
public class MissingNetworkDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	/**
	 * This key comes from the resource bundle and is separate from NetworkLabels.DATA_LABEL.
	 */
	private static final String DATA_LABEL = Messages.getString("Network.label");

	/**
	 * Agents older than this level are advised to be updated
	 */
	protected static final String THREE_04_AGENT_LEVEL = "3.0.4.20160622";

	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	/**
	 * Return the appropriate recommendation
	 *
	 * @param data
	 *            the Data
	 * @return message
	 */
	@Override
	protected String getMissingDataAdvice(Data data) {
		String result;
		int javaVersion = getJavaVersion(data);
		// -1 means the Java version is unknown. An unknown version falls through to the Java 8+
		// advice rather than the pre-Java 8 advice.
		if (javaVersion != -1 && javaVersion < 8) {
			if (isAgentOlderThan(THREE_04_AGENT_LEVEL, data)) {
				result = Messages.getString("Network.advice.beforeJava8AndOldAgent");
			} else {
				result = Messages.getString("Network.advice.beforeJava8");
			}
		} else {
			if (isAgentOlderThan(THREE_04_AGENT_LEVEL, data)) {
				result = Messages.getString("Network.advice.oldAgent");
			} else {
				result = Messages.getString("Network.advice");
			}
		}
		return result;
	}

	/**
	 * The recommendation label
	 */
	@Override
	protected String getRecommendationLabel() {
		return NetworkLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		return NetworkLabels.CAPABILITY_SUBSYSTEM_ID;
	}
}
