/*
 * Post processor whose constructor and postprocess method both do nothing, so running it leaves
 * the data model unchanged.
 */
package com.ibm.java.diagnostics.healthcenter.jit.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;

public class JITCPUPostProcessor implements PostProcessor {

	public JITCPUPostProcessor() {
	}

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
	}

}
