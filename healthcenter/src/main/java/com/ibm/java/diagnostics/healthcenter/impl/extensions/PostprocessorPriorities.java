/*
 * Defines five priority names as string constants: first, high, medium, low and last.
 */
package com.ibm.java.diagnostics.healthcenter.impl.extensions;

public interface PostprocessorPriorities {
	public static final String LAST = "last";
	public static final String LOW = "low";
	public static final String MEDIUM = "medium";
	public static final String HIGH = "high";
	public static final String FIRST = "first";

}
