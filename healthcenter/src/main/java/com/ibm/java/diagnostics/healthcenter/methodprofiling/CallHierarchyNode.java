/*
 * A call tree node that points down to the methods it calls, each with a weight.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

public interface CallHierarchyNode {

	public CallHierarchyNode[] getCalledMethods();

	public String getFullyQualifiedName();

	public double getWeight();
}
