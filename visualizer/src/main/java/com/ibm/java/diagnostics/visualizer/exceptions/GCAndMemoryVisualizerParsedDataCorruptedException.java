package com.ibm.java.diagnostics.visualizer.exceptions;

/**
 * The parsed data is corrupted. This is caused by a problem in the GCAndMemoryVisualizerParsers rather than a problem with the source data.
 * 
 * This exception has the source of the corruption encoded in it - the source file name, and the line and column where the problem was
 * detected by the javacc parser.
 *
 */
public class GCAndMemoryVisualizerParsedDataCorruptedException extends GCAndMemoryVisualizerException {
	/**
	 * Position as reported by the parser; the constructors store these values unchecked, so
	 * nothing here enforces that they are positive.
	 */
	private int lineNumber;
	private int columnNumber;
	private String fileName;
	
	/**
	 * Carries both the cause and where the parser was when corruption was found, so callers can
	 * report the exact location.
	 */
	public GCAndMemoryVisualizerParsedDataCorruptedException(Exception e, int lineNumber, int columnNumber, String fileName){
		super(e);
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
		this.fileName = fileName;
	}
	
	public GCAndMemoryVisualizerParsedDataCorruptedException(String string, int lineNumber, int columnNumber, String fileName){
		super(string);
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
		this.fileName = fileName;
	}
	
	public int getColumnNumber(){
		return columnNumber;
	}
	
	public int getLineNumber(){
		return lineNumber;
	}
	
	public String getSourceName(){
		return fileName;
	}
}
