/*
 * Template for line parsers that read comma-separated records. On each parse call, the subclass's
 * prepare runs first with the source and properties. Then every line is split on commas and its
 * items go to handleData. If handleData accepts at least one line, the call reports full progress
 * (lines.length of lines.length); otherwise it returns the not-interested indicator.
 */
package com.ibm.java.diagnostics.healthcenter.gc.parser.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

public abstract class CSVParser implements LineParser {
	private static final String CLASSNAME = CSVParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(CSVParser.class);
		
	private static final String DELIMITER = ",";  //$NON-NLS-1$
	
	protected abstract void prepare(DynamicSource source, OutputProperties props);
	
	protected abstract boolean handleData(DataBuilder data, String []items);
	
	@Override
	public final ProgressIndicator parse(DynamicSource source, String lines[], DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$
		
		// Runs once per parse call, before any handleData call for that batch.
		prepare(source, props);
		
		if(parseLines(data, lines)) {
			TRACE.exiting(CLASSNAME, "parse");  //$NON-NLS-1$
			return new ProgressIndicatorImpl(lines.length, lines.length);
		} else {
			TRACE.exiting(CLASSNAME, "parse");  //$NON-NLS-1$
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
	}
	
	private boolean parseLines(DataBuilder data, String []lines) {
		boolean gotGoodData = false;
		
		// Every line is handed over, even after a good one; a rejected line does not stop the
		// loop.
		for (int current = 0; current < lines.length; current++) {
			String line = lines[current];
			// String.split drops trailing empty strings, so "a,b,," yields two items, while an
			// empty line yields one empty item.
			String items[] = line.split(DELIMITER);
			
			if(handleData(data, items)) {
				gotGoodData = true;
			}
		}
		
		return gotGoodData;
	}
}
