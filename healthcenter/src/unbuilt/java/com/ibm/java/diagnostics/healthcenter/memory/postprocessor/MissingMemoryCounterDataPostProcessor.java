/*
 * Supplies the memory-specific values that the inherited missing-data post-processor requests
 * through its overridden hooks: data label, icon, advice text, recommendation label and subsystem
 * capability id.
 */
package com.ibm.java.diagnostics.healthcenter.memory.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

import org.eclipse.jface.resource.ImageDescriptor;

public class MissingMemoryCounterDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	/**
	 * Held once as a constant so getDataLabel returns the shared allocation label.
	 */
	private static final String DATA_LABEL = MemoryLabels.ALLOCATION_DEEP_LABEL;

	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected ImageDescriptor getIcon() {
		return constructIcon("platform:/plugin/com.ibm.java.diagnostics.healthcenter.memory/icons/memory_obj.gif");
	}
	
	@Override
	protected String getMissingDataAdvice(Data data) {
		return Messages.getString("Memory.counter.advice");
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
