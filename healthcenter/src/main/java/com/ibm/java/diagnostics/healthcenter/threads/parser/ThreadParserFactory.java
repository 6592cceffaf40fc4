/*
 * Picks a thread-data parser from the version header on the first line and delegates parsing to
 * it, falling back to DefaultThreadParser when none accepts the header.
 */
package com.ibm.java.diagnostics.healthcenter.threads.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

/**
 * A factory for creating parsers for Thread subsystem data
 *
 *
 */
public class ThreadParserFactory implements LineParser {

	/**
	 * Prototype parsers tried in array order; the first one that accepts the header wins.
	 */
	private static AbstractThreadParser[] parser = new AbstractThreadParser[3];

	static {
		parser[0] = new ThreadParser307();
		parser[1] = new ThreadParser221();
		parser[2] = new ThreadParser22();

	}



	public static AbstractThreadParser getParser(String originatingVersionIdentifier) {
		for (int i = 0; i < parser.length; i++) {
			if (parser[i].canHandleVersion(originatingVersionIdentifier)) {
				try {
					// A new instance is returned each time, so parse state such as position is
					// never shared between calls; a failed instantiation is printed and the search
					// goes on.
					return parser[i].getClass().newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return new DefaultThreadParser();
	}


	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.extensions.parsers.LineParser#parse(com.ibm.java.diagnostics.healthcenter.sources.DynamicSource, java.lang.String[], com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
	 */
	public ProgressIndicator parse(DynamicSource src, String[] linesToParse, DataBuilder data, OutputProperties props) {
		// The first line also serves as the version identifier, so linesToParse needs at least one
		// line.
		AbstractThreadParser parser = getParser(linesToParse[0]);
		return parser.parse(src, linesToParse, data, props);
	}
}
