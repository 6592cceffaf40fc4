/*
 * Builds a reverse call hierarchy out of method nodes, with a hidden root that has a fixed id and
 * the reverse-hierarchy label. Children made through createChild are also of this class. getWeight
 * gives each node's share of its parent's count, and the other two methods expose the tree as
 * CallHierarchyNode for navigation.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling;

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
		super("ReverseHiddenRoot", null, null); //$NON-NLS-1$
		label = ProfilingLabels.REVERSE_CALL_HIERARCHY; 
	}

	public static MethodNode createRootNode() {
		MethodNode node = new ReverseMethodNode();
		return node;
	}
	

	/**
	 * Returns -1 for the parentless hidden root and 100 for a top-level node. Otherwise it returns
	 * the count as a percentage of the parent's count; for example, a count of 30 under a parent
	 * of 120 gives 25.0. Multiplying by 100.0 first forces floating-point division.
	 */
	public double getWeight() {
		if (parent == null){
			// Top of the tree
			return -1;
		}
		if (isTopLevel()) {
			// Ie the actual root node
			return 100;
		}
		else {
		return (100.0*count)/parent.getCount();
		}
	}



	@Override
	public MethodNode createChild(Method method, int count) {
		return new ReverseMethodNode(method, this, count);
	}



	public CallHierarchyNode[] getCalledMethods() {
		DataBuilder[] children = getChildren();
		List<CallHierarchyNode> hierarchy = new ArrayList<CallHierarchyNode>();
		// Children that are not CallHierarchyNode are skipped, so the result can be shorter than
		// getChildren().
		for (DataBuilder data : children) {
			if (data instanceof CallHierarchyNode){
				hierarchy.add((CallHierarchyNode) data);
			}
		}
		
		return hierarchy.toArray(new CallHierarchyNode[0]);
	}



	public CallHierarchyNode getCallingMethod() {
		return (CallHierarchyNode) getParent();
	}

	/**
	 * Detects the root made by the private no-argument constructor by matching the id it passes.
	 */
	public boolean isASyntheticRoot() {
		return id.equals("ReverseHiddenRoot"); //$NON-NLS-1$
	}
	
}
