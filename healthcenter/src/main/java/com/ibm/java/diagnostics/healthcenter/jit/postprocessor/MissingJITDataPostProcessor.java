/*
 * Gives the shared missing-data post-processor the JIT details: a fixed advice message, the
 * JVM-wide JIT label for the data, and JITLabels' recommendation heading.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.jit.JITLabels;
import com.ibm.java.diagnostics.healthcenter.jit.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingJITDataPostProcessor extends HealthCenterMissingDataPostProcessor {

	@Override
	protected String getMissingDataAdvice(Data data) {
		return Messages.getString("JIT.no.data"); //$NON-NLS-1$
	}

	@Override
	protected String getDataLabel() {
		// Unlike the I/O processor, the data label comes straight from JVMLabels and not from the
		// subsystem's own label class.
		return JVMLabels.JIT;
	}

	@Override
	protected String getRecommendationLabel() {
		return JITLabels.RECOMMENDATION_LABEL;
	}
}
