/*
 * Adds summary data to a data set by passing the whole builder to a Summariser on each postprocess
 * call, with entry and exit trace records around the work.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

/**
 * Post-processor that adds summary data using a {@link Summariser}.
 */
public class SummarisingPostProcessor implements PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(SummarisingPostProcessor.class);
	/**
	 * Taken from getClass, so trace records carry the runtime class name, which differs from the
	 * declared class for a subclass.
	 */
	private final String className = getClass().getName();
	
	@Override
	public void postprocess(DataBuilder dataSet, OutputProperties properties) {
		TRACE.entering(className, "postprocess"); //$NON-NLS-1$
		
		addSummaryData(dataSet);
		
		TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
	}

	private void addSummaryData(DataBuilder data) {
		// A new Summariser is built on every call rather than held in a field.
		Summariser summariser = new Summariser();
		summariser.addSummaryData(data);
	}
}
