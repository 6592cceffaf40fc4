/*
 * Supplies the garbage collection details to a shared check for missing trace-based data: the
 * top-level label to look for, the advice text, the recommendation label and the subsystem
 * capability id.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;

public class MissingGCDataPostProcessor extends MissingTraceBasedDataPostProcessor{

	static final String DATA_LABEL = JVMLabels.GARBAGE_COLLECTION;
	
	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		String adviceMessage = Messages.getString("VGC.advice"); //$NON-NLS-1$
		// The general advice is replaced by the trace-not-set message only when neither a JVMTI
		// trace subscriber nor Xtrace output is found.
		if (!isJVMTITraceSubscriberAvailable(data) && !isXtraceOutputSpecified(data) ) adviceMessage = TRACE_NOT_SET;
		return adviceMessage;
	}

	@Override
	protected String getRecommendationLabel() {
		return SummarisingPostProcessorLabels.TUNING_RECOMMENDATION;
	}

    @Override
    protected String getSubsystemCapabilityId() {
        return "gc_subsystem";
    }
}
