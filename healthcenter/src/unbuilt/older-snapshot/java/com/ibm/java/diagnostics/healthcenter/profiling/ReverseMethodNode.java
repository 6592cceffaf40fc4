package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A method node for the reverse call hierarchy
 *
 */
public class ReverseMethodNode extends MethodNode implements CallHierarchyNode {
	
	private ReverseMethodNode(Method method, MethodNode previous, int count) {
		super(method, previous, count);
	}

	private ReverseMethodNode() {
		// The hidden root has no method and no parent, so its weight is always -1.
		super("ReverseHiddenRoot", null, null);
		this.label = ProfilingLabels.REVERSE_CALL_HIERARCHY;
	}

	/** Creates the hidden root node of a reverse call hierarchy. */
	public static MethodNode createRootNode() {
		return new ReverseMethodNode();
	}

	/** 
	 * The reverse weight is this node's count as a percentage of its parent's count,
	 * or -1 if there is no parent.
	 */
	@Override
	public double getWeight() {
		// For example a count of 30 under a parent with 120 gives 25.0. A parent count of zero
		// gives infinity or NaN.
		if (parent != null)	{
			return 100 * ((double)count) / ((double)parent.getCount());
		}
		return -1.0;
	}

	/** 
	 * Creates a child node of this node.
	 * @param current
	 * @param count
	 */
	@Override
	public MethodNode createChild(Method current, int count) {
		return new ReverseMethodNode(current, this, count);
	}

	
	@Override
	public CallHierarchyNode[] getCalledMethods() {
		DataBuilder[] children = this.getChildren();
		List<CallHierarchyNode> ret = new ArrayList<CallHierarchyNode>();
		
		// Children of any other type are left out of the result.
		for(DataBuilder datum : children) {
			if(datum instanceof CallHierarchyNode) {
				ret.add((CallHierarchyNode)datum);
			}
		}
		
		return ret.toArray(new CallHierarchyNode[0]);
	}

	@Override
	public CallHierarchyNode getCallingMethod() {
		// The hidden root has no parent, so callers get null here.
		DataBuilder parent = this.getParent();
		return (CallHierarchyNode)parent;

	}
	


}
