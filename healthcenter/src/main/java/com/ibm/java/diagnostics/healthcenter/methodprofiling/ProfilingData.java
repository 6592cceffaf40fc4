package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;

/**
 * The method profiling subsystem's data: the call trees of the sampled methods, the table of
 * methods and the recommendations.
 */
public interface ProfilingData {

	public CallHierarchyNode getCallHierarchy(long methodId);

	public InvocationHierarchyNode getInvocationHierarchyNode(long methodId);

	public ProfilingTable getMethodTable();

	public Recommendations getRecommendations();
}
