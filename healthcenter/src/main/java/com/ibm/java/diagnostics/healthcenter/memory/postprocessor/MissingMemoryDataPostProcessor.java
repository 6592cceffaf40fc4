/*
 * Supplies the memory-specific settings that the shared missing-data post-processor works from:
 * the memory subsystem label to check, the advice message to give, the recommendation label to
 * report under, and the capability id "memory_subsystem".
 */
package com.ibm.java.diagnostics.healthcenter.memory.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingMemoryDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	private static final String DATA_LABEL = JVMLabels.MEMORY;

	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		// The data argument is ignored, so every input gets the same advice text.
		return Messages.getString("Memory.advice");
	}

	@Override
	protected String getRecommendationLabel() {
		return MemoryLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		return "memory_subsystem";
	}

}
