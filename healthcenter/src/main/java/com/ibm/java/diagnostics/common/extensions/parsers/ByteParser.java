/*
 * Parser contract for raw bytes arriving from a DynamicSource.
 */
package com.ibm.java.diagnostics.common.extensions.parsers;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

public interface ByteParser extends Parser {

	/**
	 * Adds what it parses from bytes to data under props, and returns a ProgressIndicator for this
	 * call.
	 */
	public ProgressIndicator parse(DynamicSource source, byte[] bytes, DataBuilder data, OutputProperties props);
}
