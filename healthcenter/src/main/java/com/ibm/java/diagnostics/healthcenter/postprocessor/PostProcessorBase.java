package com.ibm.java.diagnostics.healthcenter.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;

/**
 * Helpers that turn a recommendation set into a subsystem status.
 */
public abstract class PostProcessorBase {

	/**
	 * Sets the subsystem node's message to that of the highest severity
	 * recommendation.
	 * 
	 * @param data
	 *            data to be set
	 * @param recData
	 *            recommendation to set based on
	 */
	public void setHighLevelMessage(SubsystemDataBuilder data,
			StructuredStringDataBuilder recData) {

		// Clearing first means a recommendation set with no entries leaves the status UNKNOWN with
		// no message.
		data.clearValue();
		data.setStatus(Status.UNKNOWN);
		String[] problems = recData.getProblems();
		if (problems != null && problems.length > 0) {
			data.setStatus(Status.PROBLEM);
			data.addValue(problems[0]);
		} else {
			String[] warnings = recData.getWarnings();
			if (warnings != null && warnings.length > 0) {
				data.setStatus(Status.WARNING);
				data.addValue(warnings[0]);
			} else {
				String[] goodThings = recData.getGoodThings();
				if (goodThings != null && goodThings.length > 0) {
					data.setStatus(Status.HEALTHY);
					data.addValue(goodThings[0]);
				} else {
					String[] informations = recData.getInformations();
					if (informations != null && informations.length > 0) {
						data.setStatus(Status.INFORMATION);
						data.addValue(informations[0]);
					}
				}
			}
		}
	}

	/**
	 * Get recommendations in an array of arrays.
	 * 
	 * @param recommendations
	 *            the recommendations to read
	 * @return results grouped by type: problems, warnings, informations and
	 *         good things
	 */
	public String[][] getAllMessages(StructuredStringDataBuilder recommendations) {
		// The order here is problems, warnings, informations, good things. setHighLevelMessage
		// ranks good things above informations.
		String[][] allMessages = { recommendations.getProblems(),
				recommendations.getWarnings(), recommendations.getInformations(),
				recommendations.getGoodThings() };
		return allMessages;
	}	
	
	public boolean hasNoRecommendation(
			StructuredStringDataBuilder rec) {
		// A null category makes this return false, so only four non-null empty arrays count as no
		// recommendation.
		if (rec.getProblems() != null
				&& rec.getProblems().length < 1
				&& rec.getWarnings() != null && rec.getWarnings().length < 1
				&& rec.getInformations() != null
				&& rec.getInformations().length < 1
				&& rec.getGoodThings() != null
				&& rec.getGoodThings().length < 1) {
			return true;
		} else
			return false;
	}
}
