/*
 * Checked visualizer exception, built either by wrapping a caught exception as its cause or from a
 * message.
 */
package com.ibm.java.diagnostics.visualizer.exceptions;

public class GCAndMemoryVisualizerException extends Exception {
	
	public GCAndMemoryVisualizerException(Exception e){
		super(e);
	}
	
	public GCAndMemoryVisualizerException(String string){
		super(string);
	}
}
