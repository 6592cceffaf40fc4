/*
 * Supplies the garbage-collection details that the shared missing-trace-data post-processor needs:
 * the top-level data label, the recommendation label, the gc_subsystem capability id, and the
 * advice shown when GC data is absent. The advice defaults to the message under VGC.advice. It
 * becomes TRACE_NOT_SET only when the data shows neither a JVMTI trace subscriber nor -Xtrace
 * output.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;

public class MissingGCDataPostProcessor extends MissingTraceBasedDataPostProcessor {
	final static String DATA_LABEL = JVMLabels.GARBAGE_COLLECTION;
	
	@Override
	protected String getDataLabel() {
		return DATA_LABEL;
	}

	@Override
	protected String getMissingDataAdvice(Data data) {
		// The VGC.advice message is kept whenever at least one of the two trace sources is
		// present.
		String adviceMessage = Messages.getString("VGC.advice"); //$NON-NLS-1$
		
		if(!isJVMTITraceSubscriberAvailable(data) && !isXtraceOutputSpecified(data)) {
			// neither a JVMTI trace subscriber nor -Xtrace output is available,
			// so advise that trace is not set
			adviceMessage = TRACE_NOT_SET;
		}
		
		return adviceMessage;
	}
	
	@Override
	protected String getRecommendationLabel() {
		return SummarisingPostProcessorLabels.TUNING_RECOMMENDATION;
	}
	
	@Override
	protected String getSubsystemCapabilityId() {
		return "gc_subsystem"; //$NON-NLS-1$
	}
}
