/*
 * A reverse tree node that points up to the methods calling it, each with a weight.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

public interface InvocationHierarchyNode {

	public InvocationHierarchyNode[] getCallingMethods();

	public String getFullyQualifiedName();

	public double getWeight();
}
