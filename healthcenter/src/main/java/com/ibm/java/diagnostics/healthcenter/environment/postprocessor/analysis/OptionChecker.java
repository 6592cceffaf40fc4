package com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;

import java.util.Collection;

/**
 * Checks the JVM's command line options and adds what it finds to the recommendations.
 */
public abstract class OptionChecker {

	/**
	 * @return the worst status of the options found
	 */
	public abstract Status checkOptions(Collection<String> tokenizedOptions, StructuredStringDataBuilder data);
}
