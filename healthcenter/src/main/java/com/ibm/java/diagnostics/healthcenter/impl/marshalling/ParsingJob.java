/*
 * Marshaller job that parses through one Slicer and asks for post-processing when the parse made
 * progress. run switches the root data to its parsing layer, lets the slicer parse into the parsed
 * data, and returns the bytes processed as the work done.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.Slicer;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParsingJob extends MarshallerJob {

    private static final String RUN_METHOD = "run"; //$NON-NLS-1$
    
    public final static Logger TRACE = LogFactory.getTrace(ParsingJob.class);
    private static final String PARSING = Messages.getString("ParsingJob.parsing"); //$NON-NLS-1$
    private static final String TO_STRING_TEMPLATE = Messages.getString("ParsingJob.to.string.template"); //$NON-NLS-1$
    
    private Slicer slicer;
    private PostProcessorThread ppt;
    
    /**
     * ppt is the post-processor thread notified when new parsed data needs analysing.
     */
    public ParsingJob(Slicer slicer, RootDataImpl data, OutputProperties properties, PostProcessorThread ppt) {
        super(PARSING, data, properties);
        this.slicer = slicer;
        this.ppt = ppt;
    }
    
    @Override
    public long run() {
        TRACE.entering(getClass().getName(), RUN_METHOD);
        
        long worked = 0;
        // Switched first so the slicer writes into the parsing layer.
        data.switchToParsing();
        
        if (TRACE.isLoggable(Level.FINER)) {
            TRACE.finer("About to parse with slicer " + slicer);
        }
        
        // A null indicator means zero work and no post-processing request; otherwise the byte
        // count is returned, and post-processing is requested only when progress is above zero.
        ProgressIndicator indicator = slicer.triggerParse(data.getParsedData(), properties);
        if (indicator != null) {
            worked = indicator.getProgressInBytes();
            if (indicator.getProgress() > 0) {
                ppt.requestPostProcessing();
            }
        }
        
        TRACE.exiting(getClass().getName(), RUN_METHOD);
        return worked;
    }

    @Override
    public String toString() {
        // Fills the localized template with the slicer.
        return MessageFormat.format(TO_STRING_TEMPLATE, slicer);
    }
    
}
