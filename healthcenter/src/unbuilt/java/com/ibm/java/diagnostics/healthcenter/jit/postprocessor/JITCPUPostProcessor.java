/*
 * Implements the post-processing hook with an empty body, so running it leaves the supplied data
 * and output properties unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;

public class JITCPUPostProcessor implements PostProcessor {
	
	@Override
	public void postprocess(DataBuilder originalDataSource, OutputProperties props) {
	}

}
