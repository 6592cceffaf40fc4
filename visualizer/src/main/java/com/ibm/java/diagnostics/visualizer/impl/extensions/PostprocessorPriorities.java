/*
 * Five priority levels given as lowercase strings, named from first down to last.
 */
package com.ibm.java.diagnostics.visualizer.impl.extensions;

public interface PostprocessorPriorities
{
	String LAST = "last";
	String LOW = "low";
	String MEDIUM = "medium";
	String HIGH = "high";
	String FIRST = "first";
}
