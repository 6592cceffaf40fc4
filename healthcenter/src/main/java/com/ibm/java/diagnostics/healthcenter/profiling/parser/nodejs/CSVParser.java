/*
 * Splits each input line on commas and hands the fields to a subclass, reporting the whole batch
 * as consumed when any line was accepted. parse calls prepare once, then handleData for every line
 * in order. One true result from handleData is enough for the batch to count as handled. Otherwise
 * NOT_INTERESTED_PROGRESS is returned, so the caller can tell these lines were not recognised.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.parser.nodejs;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

/**
 * Base class for .csv data parser. The data parsers are concerned with
 * parsing data from datasets and exporting them into the given datamodel.
 * 
 */
public abstract class CSVParser implements LineParser {

	private static final String CLASSNAME = CSVParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(CSVParser.class);

	private static final String DELIMITER = ",";

	/**
	 * Runs once per parse call, before any line reaches handleData, so subclasses can reset
	 * per-batch state here.
	 */
	protected abstract void prepare(DynamicSource source, OutputProperties props);

	/**
	 * Returns true when the row was recognised; later rows are still handed over whatever this
	 * returns.
	 */
	protected abstract boolean handleData(DataBuilder data, String[] items);

	public final ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");

		prepare(source, props);
		
		if(parseLines(data, lines)){
			TRACE.exiting(CLASSNAME, "parse");
			// Progress is reported as fully complete, for example 120 of 120 for a 120-line batch.
			return new ProgressIndicatorImpl(lines.length, lines.length);
		}
		
		TRACE.exiting(CLASSNAME, "parse");
		
		return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
	}
	
	private boolean parseLines(DataBuilder data, String[] lines){
		
		boolean gotGoodData = false;
		String line;
		String[] items;
		
		for (int current = 0; current < lines.length; current++) {
			line = lines[current];

			// String.split drops trailing empty fields, so a row ending in commas yields fewer
			// items than it has columns.
			items = line.split(DELIMITER);
			
			if(handleData(data, items)){
				gotGoodData = true;
			}	
		}
		
		return gotGoodData;
	}
}
