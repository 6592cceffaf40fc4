/*
 * Builds the nodes of a reversed call tree, starting from a hidden root made by createRootNode.
 * Children created through createChild are also ReverseMethodNodes. Each node exposes its children
 * and its parent through CallHierarchyNode, and its weight is a percentage of its parent's count.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import java.util.ArrayList;
import java.util.List;

public class ReverseMethodNode extends MethodNode implements CallHierarchyNode {
	
	private ReverseMethodNode(Method aMethod, MethodNode caller, int initialCount) {
		super(aMethod, caller, initialCount);
	}
	
	private ReverseMethodNode() {
		super("ReverseHiddenRoot", null, null);
		label = ProfilingLabels.REVERSE_CALL_HIERARCHY;
	}
	
	public static MethodNode createRootNode() {
		MethodNode node = new ReverseMethodNode();
		return node;
	}
	
	/**
	 * The root returns -1 and top-level nodes return 100. Deeper nodes are scaled against their
	 * parent's count, so a count of 25 under a parent count of 200 gives 12.5.
	 */
	public double getWeight() {
		if (parent == null) {
			return -1;
		} else if (isTopLevel()) {
			return 100;
		} else {
			return 100 * (double)count / parent.getCount();
		}
	}

	@Override
	public MethodNode createChild(Method method, int count) {
		return new ReverseMethodNode(method, this, count);
	}

	@Override
	public CallHierarchyNode[] getCalledMethods() {
		DataBuilder [] children = getChildren();
		List<CallHierarchyNode> hierarchy = new ArrayList<CallHierarchyNode>();
		
		// Children that do not implement CallHierarchyNode are skipped rather than cast.
		for(DataBuilder data:children) {
			if (data instanceof CallHierarchyNode) {
				hierarchy.add((CallHierarchyNode) data);
			}
		}
		return hierarchy.toArray(new CallHierarchyNode[0]);
	}

	@Override
	public CallHierarchyNode getCallingMethod() {
		return (CallHierarchyNode) getParent();
	}

	@Override
	public boolean isASyntheticRoot() {
		// The root is recognised by the fixed id given in the no-argument constructor.
		return id.equals("ReverseHiddenRoot");
	}

}
