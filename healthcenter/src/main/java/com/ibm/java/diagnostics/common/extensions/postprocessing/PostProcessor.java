/*
 * Hook that works over a DataBuilder's contents under the given OutputProperties and returns
 * nothing.
 */
package com.ibm.java.diagnostics.common.extensions.postprocessing;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

public interface PostProcessor {

	public void postprocess(DataBuilder data, OutputProperties properties);
}
