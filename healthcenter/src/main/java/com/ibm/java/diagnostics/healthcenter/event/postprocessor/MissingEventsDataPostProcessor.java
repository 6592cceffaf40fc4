/*
 * Supplies the events-specific settings that the inherited missing-data post-processing uses: the
 * events data label, a localized advice message, the recommendations label, and a null subsystem
 * capability id.
 */
package com.ibm.java.diagnostics.healthcenter.event.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.event.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingEventsDataPostProcessor extends HealthCenterMissingDataPostProcessor {
	
	private static final String DATA_LABEL = JVMLabels.EVENTS;

	@Override
	protected String getDataLabel() {
		return DATA_LABEL ;
	}
	
	@Override
	protected String getMissingDataAdvice(Data data) {
		return Messages.getString("EventSummarisingPostProcessor.advice");
	}

	@Override
	protected String getRecommendationLabel() {
		return "Recommendations";
	}

	@Override
	protected String getSubsystemCapabilityId() {
		return null;
	}
	
}
