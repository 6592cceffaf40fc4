/*
 * A node in a method call tree that pairs a Method with a sample count and a link to its parent.
 * Each increment adds to the node's own count, adds the same amount to the parent's child total,
 * and notifies listeners. The weight is the node's count as a percentage of that parent total, or
 * -1 for a node with no parent. Children are stored and looked up through the inherited data
 * store, keyed by the method's hex unique id, while subclasses decide how a child is built.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public abstract class MethodNode extends DataImpl {

	protected static final String REVERSE_HIDDEN_ROOT = "ReverseHiddenRoot"; //$NON-NLS-1$
	protected static final String FORWARD_HIDDEN_ROOT = "ForwardHiddenRoot"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(MethodNode.class);

	protected final Method anchorMethod;
	protected final MethodNode parent;
	protected int count;
	private int childCount;

	protected MethodNode(String label, Method anchorMethod, MethodNode parent) {
		this(label, anchorMethod, parent, 1);
	}

	/**
	 * The label is the method's hex unique id, which is the key findChild looks up; a null method
	 * gives a null label.
	 */
	protected MethodNode(Method go, MethodNode parent, int increment) {
		this((go != null ? go.getUniqueId() : null), go, parent, increment);
	}

	protected MethodNode(String label, Method anchorMethod, MethodNode parent,
			int increment) {
		super(label);
		this.anchorMethod = anchorMethod;
		this.parent = parent;
		// Count starts at zero so that the constructor's increment (1 by default) becomes both the
		// initial count and the amount reported to the parent.
		this.count = 0;
		incrementRefCount(increment);
	}

	private String generateLabel(Method goi) {
		return goi.getMethodName();
	}

	public void incrementRefCount() {
		incrementRefCount(1);
	}

	public void incrementRefCount(int byHowMuch) {
		count += byHowMuch;
		if (parent != null) {
			parent.incrementChildCount(byHowMuch);
		}
		notifyListeners();
	}

	public double getWeight() {
		if (parent != null) {
			// Example: a count of 5 under a parent whose children total 20 gives 100 * 5 / 20 =
			// 25.0.
			return 100 * (double) count / (double) parent.getChildCount();
		}
		return -1;
	}

	private void incrementChildCount(int byHowMuch) {
		childCount += byHowMuch;
	}

	public int getChildCount() {
		return childCount;
	}

	@Override
	public String getLabel() {
		// Each call rebuilds the label from the method name, replacing the id label set at
		// construction.
		if (anchorMethod != null) {
			label = generateLabel(anchorMethod);
		}
		return label;
	}

	@Override
	public MethodNode getParent() {
		return parent;
	}

	public MethodNode findChild(Method goi) {
		return (MethodNode) getTopLevelData(goi.getUniqueId());
	}

	public String getValue() {
		return getCount() + " " + Messages.getString("MethodNode.samples"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Method getMethod() {
		return anchorMethod;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		if (anchorMethod == null) {
			return Messages.getString("MethodNode.hidden.root"); //$NON-NLS-1$
		}
		return anchorMethod.getName() + " (" + count + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int compareTo(Data other) {
		if (other instanceof MethodNode) {
			MethodNode otherMN = (MethodNode) other;
			// Orders by count first and falls back to fully qualified name on ties; anything that
			// is not a MethodNode sorts after this node.
			int ret = count - otherMN.count;
			if (ret != 0) {
				return ret;
			}
			return anchorMethod.getName().compareTo(otherMN.anchorMethod.getName());
		}
		return -1;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof MethodNode) {
			MethodNode otherMN = (MethodNode) other;
			boolean ret = true;
			// A null anchor method or parent on this side is not compared, so it matches any value
			// on the other side.
			if (count != otherMN.count) {
				ret = false;
			} else if (anchorMethod != null && !anchorMethod.equals(otherMN.anchorMethod)) {
				ret = false;
			} else if (parent != null && !parent.equals(otherMN.parent)) {
				ret = false;
			}
			return ret;
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (anchorMethod != null) {
			return anchorMethod.hashCode();
		}
		return super.hashCode();
	}

	@Override
	public boolean isEmpty() { // FIXME how can this be defined sensibly?
		return false;
	}
	
	public abstract MethodNode createChild(Method goi, int commonReferenceCount);

	public MethodNode createChild(Method goi) {
		return createChild(goi, 1);
	}
	
	public void addChild(MethodNode child) {
		addData(child);
	}
	
	public long getMethodId(){
		return this.anchorMethod.getUniqueIdAsNumber();
	}
	
	public String getMethodName(){
		return this.anchorMethod.getMethodName();
	}
	
	public String getFullyQualifiedName(){
		return this.anchorMethod.getName();
	}

}
