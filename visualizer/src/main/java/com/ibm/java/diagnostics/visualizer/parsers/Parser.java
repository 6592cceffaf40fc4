package com.ibm.java.diagnostics.visualizer.parsers;

import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

/**
 * Interface for creating Parsers: the tools that
 * turn raw Source input - of the sort an end user can
 * reasonably find on their file system without special
 * tooling - and transform it into properly structured SourceData.
 * 
 * This interface and its implementations is internal to the GCAndMemoryVisualizer plugin
 * and should be of no interest to other plugins except in the implementation of a 
 * ParserFactory (which is exposed publically in the GCAndMemoryVisualizer's plugin
 * definition.)
 * 
 * In all ParserFactory's and implementations of ParserFactory, the methods used to pass Parser
 * data should have the name "parse" - this is represented in this interface,
 * simply for convenience.
 * 
 * In all ParserFactory's and implementations of ParserFactory, the isParseable method
 * should have the name "isParseableSource" - also represented in this interface for
 * convenience.
 *
 */
public interface Parser {
	/**
	 * Method used to do the actual parsing.
	 * Implementations must ensure that this is thread safe - if they cannot always handle
	 * the parser being used by multiple threads simultaneously
	 * then they must handle that internally in this method.
	 *  
	 * @param source the Source to be converted into a SourceData object
	 * @param instructions to the parser
	 * @return the SourceData parsed from the source
	 */
	SourceData parse(Source source, OutputProperties instructions)  throws GCAndMemoryVisualizerException;
	
	/**
	 * Method to test whether a given Source can be successfully parsed
	 * by this Parser. This must be fast, as it will be called by every
	 * displayer viewing any Source.
	 * 
	 * @param source to be tested for parseability
	 * @return whether the input could be successfully parsed by this parser
	 */
	boolean isParseableSource(Source source) throws GCAndMemoryVisualizerException;
	
	/**
	 * In all ParserFactory's and implementations of ParserFactory, the methods used to pass Parser
	 * data should have this name - this is represented in this interface,
	 * simply for convenience.
	 */
	String PARSE_METHOD = "parse"; //$NON-NLS-1$
	
	/**
	 * In all ParserFactory's and implementations of ParserFactory, the methods used to signify
	 * parseability should have this name - this is represented in this interface,
	 * simply for convenience.
	 */
	String IS_PARSEABLE_METHOD = "isParseableSource"; //$NON-NLS-1$

}
