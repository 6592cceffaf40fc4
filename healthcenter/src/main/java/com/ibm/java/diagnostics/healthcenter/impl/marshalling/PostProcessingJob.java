/*
 * Runs the marshaller's chain of post processors over the root data and then notifies data
 * listeners. The chain is built once by reflection from PostProcessorList and stored on the
 * marshaller, so later jobs reuse it. Each run clears the post-processed layer, switches the data
 * to post-processing while the chain runs, and switches back to parsing afterwards. Failures of a
 * single processor are logged and do not stop the rest.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A job for running post-processing
 *
 */
public class PostProcessingJob extends MarshallerJob {
    
    private static final String ANALYZING = Messages.getString("PostProcessingJob.analyzing"); //$NON-NLS-1$

    private static Logger TRACE = LogFactory.getTrace(PostProcessingJob.class);
    
    private Marshaller marshaller;
    
    public PostProcessingJob(RootDataImpl data, OutputProperties properties, Marshaller marshaller) {
        super(ANALYZING, data, properties);
        this.marshaller = marshaller;
    }

    @Override
    public long run() {
        // The chain is built before the null-data check, so it exists even when this run has no
        // data.
        if (this.marshaller.getPostProcessorChain() == null) {
        	initialisePostProcessingChain();
        }

        if (this.data == null) {
        	return 0;
        }
        
		// Clearing first makes each run rebuild the analysis rather than add to earlier output.
		this.data.clearPostprocessedLayer();
		this.data.switchToPostprocessing();

		try {
			for (PostProcessor postProcessor : this.marshaller
					.getPostProcessorChain()) {
				runPostProcessor(postProcessor);
			}
		} catch (Throwable e) {
			TRACE.log(Level.WARNING, e.toString(), e);
		} finally {
			// In finally so parsing jobs find the data back in the parsing layer even if the chain
			// throws.
			this.data.switchToParsing();
		}
        // Notify listeners by way of finishing up
        try {
            // Listener failures are only logged; the job reports 0 as its work in every case.
            notifyDataListeners();
        } catch (Throwable e) {
            TRACE.log(Level.WARNING, e.toString(), e);
        }
        return 0;
    }
    
    private void runPostProcessor(PostProcessor postProcessor) {
        // Event-only mode, read from the shared marshaller for each processor, skips every post
        // processor.
        if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
        	return;
        }
        if (postProcessor != null) {
        	/*
        	 * Some post processors are very complicated
        	 * and contain many points where they can fail
        	 * this is not credible for the link to couple
        	 * itself to the similar failure, therefore we
        	 * swallow exceptions here.
        	 */
            try {
				// The inner catch logs any failure of the processor, with a stack trace only at
				// FINE; the outer catch covers exceptions raised while building that warning.
				try {
					postProcessor.postprocess(this.data, this.properties);
				} catch (Throwable e) {
					if (TRACE.isLoggable(Level.FINE)) {
						e.printStackTrace();
					}
					String warning = MessageFormat.format(Messages.getString("PostProcessingJob.error.reported"), postProcessor, e); //$NON-NLS-1$
					TRACE.log(Level.WARNING, warning, e);
				}
			} catch (Exception e2) {
				String warning = MessageFormat.format(Messages.getString("PostProcessingJob.core.exception"), postProcessor.toString(), e2); //$NON-NLS-1$
				TRACE.warning(warning);
			}
            
        }
    }
    
    private void initialisePostProcessingChain() {
		List<PostProcessor> postProcessorChain = new ArrayList<PostProcessor>();
		
		String[] names = PostProcessorList.getPostProcessors();
		boolean noJIT = false;
		// Setting this system property to any value drops the two JIT post processors from the
		// chain.
		if (System
				.getProperty("com.ibm.java.diagnostics.healthcenter.jit.gui.disabled") != null) { //$NON-NLS-1$
			noJIT = true;
		}
		for (String name : names) {
			if ((name
					.equals("com.ibm.java.diagnostics.healthcenter.jit.postprocessor.JITPostProcessor")) //$NON-NLS-1$
					&& (noJIT)) {
				continue;
			}

			if ((name
					.equals("com.ibm.java.diagnostics.healthcenter.jit.postprocessor.MissingJITDataPostProcessor")) //$NON-NLS-1$
					&& (noJIT)) {
				continue;
			}

			Class<?> clazz = null;
			// Each name must be a class with an accessible no-argument constructor that implements
			// PostProcessor; missing classes are skipped, and the instances keep the list order.
			try {
				clazz = Class.forName(name);
				postProcessorChain.add((PostProcessor) clazz.newInstance());
			} catch (ClassNotFoundException e) {
				continue;
			} catch (IllegalAccessException e) {
				if (TRACE.isLoggable(Level.WARNING)) {
					e.printStackTrace();
					continue;
				}
			} catch (InstantiationException e) {
				if (TRACE.isLoggable(Level.WARNING)) {
					e.printStackTrace();
					continue;
				}
			}
		}
		// Stored as an array on the marshaller so later runs skip this step.
		PostProcessor[] ret = postProcessorChain
				.toArray(new PostProcessor[postProcessorChain.size()]);
		marshaller.setPostProcessorChain(ret);
    }
}
