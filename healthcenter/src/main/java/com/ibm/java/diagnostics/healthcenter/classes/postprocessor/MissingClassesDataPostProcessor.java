/*
 * Supplies the classes subsystem's details to the shared missing-trace-data post-processor: the
 * data and recommendation labels, the capability id and the advice text.
 */
package com.ibm.java.diagnostics.healthcenter.classes.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;

public class MissingClassesDataPostProcessor extends MissingTraceBasedDataPostProcessor {

	private static final String SPACE = " ";

	@Override
	protected String getMissingDataAdvice(Data data) {
		String adviceMessage = Messages.getString("MissingClassesDataPostProcessor.advice");
		// The trace hint is added only when both checks fail; each hint is joined to the text with
		// one space.
		if (!isJVMTITraceSubscriberAvailable(data) && !isXtraceOutputSpecified(data)) {
			adviceMessage += (SPACE + TRACE_NOT_SET);
		}
		// Agents older than the version in the string also get the update hint, so the advice can
		// carry both hints.
		if (isAgentOlderThan("1.0.0.20081105", data)) {
			adviceMessage += (SPACE + UPDATE_AGENT);
		}
		return adviceMessage;
	}

	@Override
	protected String getDataLabel() {
		return ClassesLabels.DATA_LABEL;
	}

	@Override
	protected String getRecommendationLabel() {
		return ClassesLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemCapabilityId() {
		return "classes_subsystem";
	}

}
