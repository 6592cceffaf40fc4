/*
 * Supplies the outlier-analysis specifics that the inherited missing-trace-data handling needs:
 * the top-level data label to look for, the recommendation label to report under, and a localized
 * support statement as advice.
 */
package com.ibm.java.diagnostics.healthcenter.rt.postprocessors;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.postprocessor.MissingTraceBasedDataPostProcessor;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;

public class MissingOutlierDataPostProcessor extends MissingTraceBasedDataPostProcessor {

	protected String getMissingDataAdvice(Data data) {
		String adviceMessage = Messages.getString("rt.support.statement"); //$NON-NLS-1$

		return adviceMessage;
	}

	protected String getDataLabel() {
		return RTLabels.RTOA_DATA_LABEL;
	}

	protected String getRecommendationLabel() {
		return RTLabels.RTOA_RECOMMENDATION_LABEL;
	}

}
