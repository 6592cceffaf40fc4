/*
 * Supplies the method-trace-specific text and labels that the HealthCenterMissingDataPostProcessor
 * base class uses when method trace data is absent.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.methodtrace.Messages;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

/**
 * Supplies the advice shown when no method trace data is available.
 */
public class MissingMethodTraceDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	@Override
	protected String getMissingDataAdvice(Data data) {
		// Ignores the data argument and returns the same localised message every time.
		String message = Messages.getString("MethodTrace.no.data"); //$NON-NLS-1$
		return message;
	}


	@Override
	protected String getDataLabel() {
		return MethodTraceLabels.DATA_LABEL;
	}

	
	@Override
	protected String getRecommendationLabel() {
		return MethodTraceLabels.RECOMMENDATION_LABEL;
	}

}
