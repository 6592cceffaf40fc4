/*
 * Gives the shared missing-data post-processor the I/O details: the advice shown when no I/O data
 * arrived, plus the data and recommendation labels that advice is filed under.
 */
package com.ibm.java.diagnostics.healthcenter.io.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.io.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.HealthCenterMissingDataPostProcessor;

public class MissingIODataPostProcessor extends HealthCenterMissingDataPostProcessor {

	@Override
	protected String getMissingDataAdvice(Data data) {
		// The data argument is not used; the advice is the same fixed message in every case.
		return Messages.getString("IO.no.data"); //$NON-NLS-1$
	}

	@Override
	protected String getDataLabel() {
		return IOLabels.DATA_LABEL;
	}

	@Override
	protected String getRecommendationLabel() {
		return IOLabels.RECOMMENDATION_LABEL;
	}
}
