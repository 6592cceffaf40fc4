/*
 * Supplies the environment-specific pieces that HealthCenterMissingDataPostProcessor needs to
 * report absent environment data: the data label, the recommendation label shared with
 * AnalysingEnvironmentPostprocessor, the capability id and the advice text.
 */
package com.ibm.java.diagnostics.healthcenter.environment.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.environment.Messages;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis.AnalysingEnvironmentPostprocessor;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

/**
 * Adds a note about the lack of environment data if there isn't any.
 */
public class MissingEnvironmentDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	@Override
	protected String getDataLabel() {
		return EnvironmentLabels.ENVIRONMENT_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		String adviceMessage = Messages.getString("Environment.missing.advice");
		// When the agent that gathered the data is older than the given version, the UPDATE_AGENT
		// text is appended after a space.
		if (isAgentOlderThan("1.0.0.20081125", data) ) {
			adviceMessage += " " + UPDATE_AGENT;
		}
		return adviceMessage;
	}

	@Override
	protected String getRecommendationLabel() {
		return AnalysingEnvironmentPostprocessor.RECOMMENDATION_LABEL;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor#getSubsystemCapabilityId()
	 */
	@Override
	protected String getSubsystemCapabilityId() {
		// Same command string as EnvironmentConfigurableElement.SUBSYSTEM.
		return "environment_subsystem";
	}

}
