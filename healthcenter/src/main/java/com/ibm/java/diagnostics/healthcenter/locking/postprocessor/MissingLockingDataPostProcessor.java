/*
 * Supplies the locking values that the inherited missing-data post processor asks for: the
 * subsystem data label, the recommendation label, a capability id and advice text from the locking
 * messages.
 */
package com.ibm.java.diagnostics.healthcenter.locking.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingLockingDataPostProcessor extends
		HealthCenterMissingDataPostProcessor {

	private static final String DATA_LABEL = LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL;
	
	/**
	 * Return the advice to be given if core data is missing 
	 */
	@Override
	protected String getMissingDataAdvice(Data data) {
		
		return Messages.getString("Locking.advice"); //$NON-NLS-1$
		
	}

	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected String getRecommendationLabel() {
		// The same label InflatedMonitorsAnalyserPostProcessor gives its structured summary
		// string.
		return LockingLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		// A fixed literal, unlike the other labels, which come from LockingLabels.
		return "locking_subsystem";
	}

}
