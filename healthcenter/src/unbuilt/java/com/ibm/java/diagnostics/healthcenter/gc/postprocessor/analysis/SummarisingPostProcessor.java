/*
 * Adds summary data to the whole data set by handing it to a new Summariser on every postprocess
 * call, with trace entry and exit logging around the work.
 */
package com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public class SummarisingPostProcessor implements PostProcessor {
    private static final Logger TRACE = LogFactory.getTrace(SummarisingPostProcessor.class);
    private final String className = getClass().getName();
    
    @Override
    public void postprocess(DataBuilder dataSet, OutputProperties properties) {
        TRACE.entering(className, "postprocess"); //$NON-NLS-1$
        addSummaryData(dataSet);
        TRACE.exiting(className, "postprocess"); //$NON-NLS-1$
    }
    
    private void addSummaryData(DataBuilder data) {
        // No Summariser is kept in a field between calls; each run builds its own.
        Summariser summariser = new Summariser();
        summariser.addSummaryData(data);
    }
}
