/*
 * Exposes the profiling subsystem's data by looking up its PROFILE_DATA child, a MethodTree. From
 * that tree it builds caller and callee hierarchy views or fetches the method table.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public class ProfilingDataImpl extends SubsystemDataImpl implements ProfilingData {
	
	private static final Logger TRACE = LogFactory.getTrace(ProfilingDataImpl.class);
		
	public ProfilingDataImpl() {
		super(ProfilingLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.methodprofiling.perspective");		
	}

	
	@Override
	public CallHierarchyNode getCallHierarchy(long methodId) {
		MethodTree methodData = getProfilingData();
		// The tree's node index is keyed by hex text, so method id 255 is looked up as "ff"; an
		// unknown id gives null.
		return (CallHierarchyNode) methodData.getMethodsCalledBy(Long.toHexString(methodId));	
	}

	@Override
	public InvocationHierarchyNode getInvocationHierarchyNode(long methodId) {
		MethodTree methodData = getProfilingData();
		// Builds a ForwardMethodNode root, which implements InvocationHierarchyNode, or returns
		// null for an unknown id.
		return (InvocationHierarchyNode) methodData.getMethodsThatCall(Long.toHexString(methodId));
	}

	@Override
	public ProfilingTable getMethodTable() {		
		return (ProfilingTable) getProfilingData().getData(ProfilingLabels.PROFILE_TABLE);
	}
	
	@Override
	public Recommendations getRecommendations( ) {
		// Null when no interpretation data has been added.
		DataBuilder interpretationData = getTopLevelData(ProfilingLabels.PROFILE_INTERPRETATION);
		return (Recommendations) interpretationData;
	}
	
	/**
	 * Callers dereference the result without a check, so the PROFILE_DATA child must be present.
	 */
	private MethodTree getProfilingData() {
		return (MethodTree) getData(ProfilingLabels.PROFILE_DATA);
		
	}

}
