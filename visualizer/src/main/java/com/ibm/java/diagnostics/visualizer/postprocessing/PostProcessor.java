package com.ibm.java.diagnostics.visualizer.postprocessing;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

/**
 * A PostProcessing that changes the structure of the created DataSet.
 * 
 * A PostProcessor <i>must</i> be infallable; if for some reason the postprocessing
 * cannot be done it should simply return rather than generating an exception.
 */
public interface PostProcessor {
	/**
	 * Method used to do the actual post processing. Note that
	 * implementations must not do anything fancy in the static initializer: our mandate
	 * is to introduce zero overhead to any class loading that occurs in the virtual
	 * machine being viewed.
	 *  
	 * @param dataSet the DataSet to be postprocessed
	 * @param outputProperties the properties of the run
	 */
	void postprocess(DataSet dataSet, OutputProperties outputProperties);
	
	/**
	 * Name of the method used to do the post processing, for callers that
	 * look the method up by name rather than creating instances of the
	 * postprocessors directly.
	 */
	String POSTPROCESS_METHOD = "postprocess"; //$NON-NLS-1$
}
