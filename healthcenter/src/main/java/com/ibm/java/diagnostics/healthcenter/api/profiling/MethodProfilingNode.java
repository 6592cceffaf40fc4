/*
 * A node in a call graph that links to its callers and callees and carries a weight.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling;

public interface MethodProfilingNode {

	public MethodProfilingNode[] getCallingMethods();

	public String getMethodName();

	public MethodProfilingNode[] getCalledMethods();

	public double getWeight();
}
