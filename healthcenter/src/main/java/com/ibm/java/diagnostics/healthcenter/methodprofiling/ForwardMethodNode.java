package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of MethodNode that can be used to build a call hierarchy graph.
 */
public class ForwardMethodNode extends MethodNode implements InvocationHierarchyNode{
	/**
	 * Create a new node for the supplied method.
	 * @param aMethod the method this node represents
	 * @param callee the node this one was called from
	 * @param initialCount the initial invocation count
	 */
	private ForwardMethodNode(Method aMethod, MethodNode callee,int initialCount) {
		super(aMethod,callee,initialCount);
	}

	/**
	 * Create a hidden root for building a forward tree of invocation counts
	 */
	protected ForwardMethodNode() {
		// The id doubles as the marker that isASyntheticRoot checks, so this literal and the one
		// there must stay identical.
		super("ForwardHiddenRoot", null, null); //$NON-NLS-1$
		// The root carries the forward call hierarchy label rather than a method name, since it
		// stands for no real method.
		label=ProfilingLabels.FORWARD_CALL_HIERARCHY;
	}
	
	/** 
	 * This method creates the hidden root of the invocation tree, used to group the methods
	 * that call the method given to the getMethodsThatCall method.
	 * @return The root for a forward MethodNode tree.
	 */
	public static MethodNode createRootNode(){
		MethodNode node = new ForwardMethodNode();
		return node;
	}

	@Override
	public MethodNode createChild(Method method, int count) {
		// Children are always ForwardMethodNode, so getCallingMethods and getCalledMethod can cast
		// nodes of this tree to InvocationHierarchyNode.
		return new ForwardMethodNode( method,this,count);
	}

	public InvocationHierarchyNode getCalledMethod() {
		// In a forward tree the parent is the method being called; the hidden root has no parent,
		// so this returns null for top-level children.
		return (InvocationHierarchyNode)getParent();
	}

	public InvocationHierarchyNode[] getCallingMethods() {
		// Only children implementing InvocationHierarchyNode are returned; other DataBuilder
		// children are skipped, and no children gives an empty array.
		DataBuilder[] children = getChildren();
		List<InvocationHierarchyNode> hierarchy = new ArrayList<InvocationHierarchyNode>();
		for( DataBuilder data : children ) {
			if( data instanceof InvocationHierarchyNode ) {
				hierarchy.add((InvocationHierarchyNode)data);
			}
		}
		return hierarchy.toArray(new InvocationHierarchyNode[0]);
	}
	
	/**
	 * Checks if this is the synthetic root method node.  This is not
	 * a real method, but an artifical root node for the forward call hierarchy.
	 * @return true if this data is the synthetic root.
	 */
	public boolean isASyntheticRoot(){
		// To check if we're the sythentic root only check the ID - because not all methods
		// have a real name.
		return this.id.equals("ForwardHiddenRoot"); //$NON-NLS-1$
	}
}
