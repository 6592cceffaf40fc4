/*
 * Splits each incoming line on commas and hands the pieces to a subclass, which decides whether
 * the line holds data it understands and records it. The parse method first lets the subclass
 * prepare from the source and output properties, then walks every line. If at least one line was
 * accepted it reports full progress; otherwise it reports that the input is not of interest.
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

public abstract class CSVParser implements LineParser{
    private static final String CLASSNAME = CSVParser.class.getName();
    private static final Logger TRACE = LogFactory.getTrace(CSVParser.class);
    private static final String DELIMITER = ",";
    
    protected abstract void prepare(DynamicSource source, OutputProperties props);
    
    protected abstract boolean handleData(DataBuilder data, String[] items);

    @Override
    public final ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {
        TRACE.entering(CLASSNAME, "parse");
        
        // prepare runs before any line is handled, so subclasses can set up state, such as axes,
        // that handleData then relies on.
        prepare(source,props);
        
        if (parseLines(data, lines)) {
            TRACE.exiting(CLASSNAME, "parse");
            return new ProgressIndicatorImpl(lines.length, lines.length);
        } else {
            TRACE.exiting(CLASSNAME, "parse");
            return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;                    
        }
    }

    private boolean parseLines(DataBuilder data, String[] lines) {
        boolean gotGoodData = false;
        for (int current=0; current<lines.length; current++) {
            String line = lines[current];
            // String.split drops trailing empty fields, so "a,b,," gives two items; a subclass
            // that checks the item count rejects such lines.
            String[] items = line.split(DELIMITER);
            if(handleData(data, items)) {
                gotGoodData = true;
            }
        }
        // One accepted line is enough for the whole batch to be reported as fully parsed.
        return gotGoodData;
    }
}
