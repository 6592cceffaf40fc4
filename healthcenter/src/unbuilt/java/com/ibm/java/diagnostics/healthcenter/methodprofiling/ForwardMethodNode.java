package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import java.util.ArrayList;
import java.util.List;

/**
 * MethodNode specialization for the forward (invocation) hierarchy. The parent
 * of a node is the method it calls, its children are the methods calling it.
 */
public class ForwardMethodNode extends MethodNode implements InvocationHierarchyNode {

	/**
	 * Private so that forward nodes are only made through createRootNode or createChild, which
	 * keeps every child of a forward node a ForwardMethodNode.
	 */
	private ForwardMethodNode(Method method, MethodNode callee, int initialCount) {
		super(method, callee, initialCount);
	}

	protected ForwardMethodNode() {
		// The id "ForwardHiddenRoot" is what isASyntheticRoot tests for, so the two strings must
		// stay equal.
		super("ForwardHiddenRoot", null, null);
		label = ProfilingLabels.FORWARD_CALL_HIERARCHY;
	}

	public static MethodNode createRootNode() {
		MethodNode node = new ForwardMethodNode();
		return node;
	}

	/**
	 * Create a forward child node of this node for the given method.
	 * 
	 * @return
	 */
	public MethodNode createChild(Method method, int count) {
		return new ForwardMethodNode(method, this, count);
	}

	public InvocationHierarchyNode getCalledMethod() {
		return (InvocationHierarchyNode) this.getParent();
	}

	/**
	 * Children that are not InvocationHierarchyNode instances are skipped, so the result can be
	 * shorter than getChildren(), and it is empty for a leaf.
	 */
	public InvocationHierarchyNode[] getCallingMethods() {
		DataBuilder[] children = getChildren();
		List<InvocationHierarchyNode> hierarchy = new ArrayList<InvocationHierarchyNode>();
		for (DataBuilder data : children) {
			if (data instanceof InvocationHierarchyNode) {
				hierarchy.add((InvocationHierarchyNode) data);
			}
		}
		return hierarchy.toArray(new InvocationHierarchyNode[0]);
	}

	public boolean isASyntheticRoot() {
		return id.equals("ForwardHiddenRoot");
	}
}
