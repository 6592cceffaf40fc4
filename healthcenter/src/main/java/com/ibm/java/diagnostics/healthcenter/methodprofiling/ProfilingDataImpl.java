/*
 * Gives the method profiler view typed access to its data: the call and invocation hierarchies for
 * one method, the method table and the recommendations. Hierarchy requests fetch the MethodTree
 * stored under the profile data label and ask it to build a new tree for the given method.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

/**
 * The top level data holder which contains all the information required to
 * render the method profiler tab in the GUI.
 * 
 */
public class ProfilingDataImpl extends SubsystemDataImpl implements ProfilingData {

	private static final Logger TRACE = LogFactory.getTrace(ProfilingDataImpl.class);

	public ProfilingDataImpl() {
		super(ProfilingLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.methodprofiling.perspective");
	}
	

	@Override
	public CallHierarchyNode getCallHierarchy(long methodId) {
		MethodTree methodData = getProfilingData();
		// The numeric id is passed to the tree as lowercase hexadecimal, so 255 becomes "ff"; if
		// the tree has no nodes for that id, the result is null.
		return (CallHierarchyNode) methodData.getMethodsCalledBy(Long.toHexString(methodId));
	}
	
	@Override
	public InvocationHierarchyNode getInvocationHierarchyNode(long methodId) {
		MethodTree methodData = getProfilingData();
		return (InvocationHierarchyNode) methodData.getMethodsThatCall(Long.toHexString(methodId));	
	
	}

	@Override
	public ProfilingTable getMethodTable() {
		return (ProfilingTable)getProfilingData().getData(ProfilingLabels.PROFILE_TABLE);
	}

	@Override
	public Recommendations getRecommendations() {
		// Recommendations are looked up among the top-level data, whereas the table is read from
		// inside the profile data.
		DataBuilder interpretationData = getTopLevelData(ProfilingLabels.PROFILE_INTERPRETATION);
		return  (Recommendations) interpretationData;
	}
	
	private MethodTree getProfilingData() {
		return (MethodTree)getData(ProfilingLabels.PROFILE_DATA);
	}
	
}
