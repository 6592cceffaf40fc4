/*
 * Builds the forward call hierarchy as a tree of method nodes, where a node's parent is treated as
 * the method it calls and its children as the methods that call it. A tree starts from
 * createRootNode, a hidden root with no method or parent. Nodes that carry a method are made only
 * through createChild, which links each new node to the node it was called on.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import java.util.ArrayList;
import java.util.List;

public class ForwardMethodNode extends MethodNode implements InvocationHierarchyNode {

	private ForwardMethodNode(Method signatureReference, MethodNode parent, int tickCount) {
		super(signatureReference,parent,tickCount);

	}
	protected ForwardMethodNode() {
		super("ForwardHiddenRoot",null,null);
		label = ProfilingLabels.FORWARD_CALL_HIERARCHY;	
	}
	
	public static MethodNode createRootNode(){
		return new ForwardMethodNode();
	}

	public MethodNode createChild(Method signatureReference, int tickCount) {
		return new ForwardMethodNode(signatureReference, this, tickCount);
	}
	/**
	 * Casts the parent; a node made by createChild always has a ForwardMethodNode as its parent,
	 * so the cast holds for it.
	 */
	public InvocationHierarchyNode getCalledMethod() {
		return (InvocationHierarchyNode) this.getParent();
	}
	public InvocationHierarchyNode[] getCallingMethods() {
		DataBuilder[] children = this.getChildren();
		List<InvocationHierarchyNode> forwardChildren = new ArrayList<InvocationHierarchyNode>();
		// Skips children that do not implement InvocationHierarchyNode; if none are left, an empty
		// array is returned.
		for(DataBuilder child:children){
			if(child instanceof InvocationHierarchyNode)
				forwardChildren.add((InvocationHierarchyNode) child);
		}
		return forwardChildren.toArray(new InvocationHierarchyNode[0]);
	}

}
