/*
 * Recognises javacore text by looking for GC-history or user-argument markers near the start of a
 * source, then hands the actual parsing to InstanceJavaDumpParser, which builds the source data.
 */
package com.ibm.java.diagnostics.visualizer.parser.javadump;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCParser;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.util.logging.Logger;

/**
 * Parser class for IBM Java Cores
 * 
 */
public class JavaDumpParser implements VGCParser {
    private final static Logger TRACE = LogFactory.getTrace(JavaDumpParser.class);
    /**
     * Uses the runtime class, so trace entries from a subclass carry the subclass name.
     */
    private final String className = this.getClass().getName();

    protected static final String GC_HISTORY = "1STGCHTYPE     GC History";
    protected static final String USER_ARG = "2CIUSERARG";

    /**
     * Marker lines handed to the source's start-of-file check in isParseableSource.
     */
    private static final String[] IS_PARSEABLE_CRITERIA_STRINGS = { JavaDumpParser.GC_HISTORY,
            JavaDumpParser.USER_ARG // 2CIUSERARG -Xverbosegclog:...
    };

    public boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException {
        TRACE.entering(this.className, "isParseableSource");
        boolean answer = source.containsWithinReasonableDistanceOfStart(IS_PARSEABLE_CRITERIA_STRINGS);
        TRACE.exiting(this.className, "isParseableSource");
        return answer;
    }

    /**
     * Try to parse the input data
     */
    public SourceData parse(Source source, OutputProperties properties) throws GCAndMemoryVisualizerException {
        TRACE.entering(this.className, "parse");
        // A fresh instance per call, because InstanceJavaDumpParser keeps field maps, the base
        // timestamp and verbose-GC flags in fields that are never reset after parsing.
        SourceData data = new InstanceJavaDumpParser().parse(source, properties);
        TRACE.exiting(this.className, "parse");
        return data;
    }

}
