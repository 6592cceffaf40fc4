/*
 * Supplies the thread subsystem's labels, advice message and capability id to the shared
 * missing-data post-processor. When the subsystem is enabled but has no data, a real-time VM gets
 * a message saying thread data is unavailable there, and any other VM gets the inherited advice.
 */
package com.ibm.java.diagnostics.healthcenter.threads.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;
import com.ibm.java.diagnostics.healthcenter.threads.Messages;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

public class MissingThreadDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	protected String getMissingDataAdvice(Data data) {

		return Messages.getString("Threads.missing.data");
	}

	protected String getDataLabel() {
		return ThreadLabels.DATA_LABEL;
	}

	protected String getRecommendationLabel() {
		return ThreadLabels.RECOMMENDATION_LABEL;
	}

	protected String getSubsystemCapabilityId() {

		return "threads_subsystem";
	}
	
	@Override
	protected String getEnabledNoDataAdvice(DataBuilder data, String subsystemLabel) {

		// The root of the data tree must be a JVMDataImpl, because any other root type makes this
		// cast throw ClassCastException.
		JVMDataImpl rootData = (JVMDataImpl) data.findRootData();
		if (rootData.isRealtimeVM())
			return Messages.getString("Threads.unavailable.hardrealtime");
		else
			return super.getEnabledNoDataAdvice(data, subsystemLabel);
	}
}
