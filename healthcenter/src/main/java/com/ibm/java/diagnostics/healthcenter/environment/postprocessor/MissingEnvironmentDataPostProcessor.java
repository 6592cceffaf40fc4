/*
 * Supplies the environment-specific pieces that the shared missing-data post-processor asks for:
 * the data label, the recommendation label, the capability id and the advice text shown when
 * environment data is absent.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.environment.Messages;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis.AnalysingEnvironmentPostprocessor;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingEnvironmentDataPostProcessor extends HealthCenterMissingDataPostProcessor {
	
	@Override
	protected String getDataLabel() {
		return EnvironmentLabels.ENVIRONMENT_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		String adviceMessage = Messages.getString("Environment.missing.advice");

		// When the connected agent is older than this version, the advice gets the UPDATE_AGENT
		// text appended after a space.
		if (isAgentOlderThan("1.0.0.20081125", data)) {
			adviceMessage = (new StringBuilder(String.valueOf(adviceMessage))).append(" ").append(UPDATE_AGENT)
					.toString();
		}

		return adviceMessage;

	}

	@Override
	protected String getRecommendationLabel() {
		return AnalysingEnvironmentPostprocessor.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		// Same id as the subsystem element declared in EnvironmentConfigurationParser.
		return "environment_subsystem";
	}
}
