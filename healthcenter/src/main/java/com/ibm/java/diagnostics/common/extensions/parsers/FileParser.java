/*
 * Parser contract for a whole File, whose parsed content goes into a DataBuilder under the given
 * OutputProperties.
 */
package com.ibm.java.diagnostics.common.extensions.parsers;

import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

import java.io.File;

public interface FileParser extends Parser {

	public ProgressIndicator parse(File file, DataBuilder data, OutputProperties properties);
}
