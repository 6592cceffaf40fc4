/*
 * Parser contract for text that arrives from a DynamicSource as lines.
 */
package com.ibm.java.diagnostics.common.extensions.parsers;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

public interface LineParser extends Parser {

	/**
	 * Adds what it parses from the lines array to data under props, and returns a
	 * ProgressIndicator.
	 */
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props);
}
