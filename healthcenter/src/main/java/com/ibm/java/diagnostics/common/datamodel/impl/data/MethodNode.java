package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

/**
 * Holds a node in a stack trace tree. Each node contains a reference to it's
 * parent, tells you which method it represents, how many times it was seen in a
 * a stack trace etc.
 *
 */
public abstract class MethodNode extends DataImpl {
	protected static final String REVERSE_HIDDEN_ROOT = "ReverseHiddenRoot"; //$NON-NLS-1$
	protected static final String FORWARD_HIDDEN_ROOT = "ForwardHiddenRoot"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(MethodNode.class);

	/*
	 * The method this method node represents
	 */
	protected final Method anchorMethod;
	/*
	 * The parent <code>MethodNode</code> of this node
	 */
	protected final MethodNode parent;
	/*
	 * The number of times this method was seen by this method's parent
	 */
	protected int count;
	/*
	 * The sum of the counts of all the children
	 */
	private int childCount;

	protected MethodNode(String id, Method aMethod, MethodNode myParent) {
		this(id, aMethod, myParent, 1);
	}
	
	/**
	 * Create a method node.
	 * @param aMethod The <code>Method</code> represented by this node
	 * @param myParent This node's parent
	 * @param initialCount The initial number
	 * of times this node occurs given the parent's put on the stack.
	 * If you're using this to record a count of samples just use 1.
	 */
	protected MethodNode(Method aMethod, MethodNode myParent, int initialCount) {
		// A null method gives a null id; this is the hidden-root case.
		this(aMethod != null ? aMethod.getUniqueId() : null, aMethod, myParent, initialCount);
	}

	/**
	 * The count starts at 0 and is raised through incrementRefCount, so the parent's childCount
	 * already includes this node's initial count and listeners are notified during construction.
	 */
	protected MethodNode(String id, Method aMethod, MethodNode myParent, int initialCount) {
		super(id);
		anchorMethod = aMethod;
		parent = myParent;
		count = 0;
		incrementRefCount(initialCount);
	}
	

	/**
	 * Generate a label from a given <tt>Method</tt>
	 * @param aMethod
	 * @return
	 */
	private String generateLabel(Method aMethod) {
		return aMethod.getMethodName();
	}
	
	/**
	 * Increment the node count.
	 */
	public void incrementRefCount() {
		incrementRefCount(1);
	}

	/**
	 * Update this node with the seen count of this method
	 * @param amount
	 */
	public void incrementRefCount(int amount) {
		// Only the immediate parent's childCount changes, not those of further ancestors.
		// getWeight depends on childCount staying equal to the sum of the children's counts.
		count += amount;	
		if (parent != null) {
			parent.incrementChildCount(amount);
		}		
		notifyListeners();
	}

	/**
	 * Get the weight of this calltree node as a percentage of the whole trace
	 * @return Node weight percentage. -1 indicates that no weight can be calculated (ie: this is a root node)
	 */
	public double getWeight() {
		// Roots return -1. For example, count 3 under a parent with childCount 12 gives 25.0. This
		// is double division, so a childCount of 0 yields NaN or infinity rather than an
		// exception.
		return parent == null ? -1.0 : 100.0d * count / parent.getChildCount();
	}

	/**
	 * Add a count to the childCount
	 * @param amount
	 */
	private void incrementChildCount(int amount) {
		childCount += amount;
	}

	/**
	 * The sum of the count for all the children of this node.
	 * This is used in calculation of the weight.
	 * @return
	 */
	public int getChildCount() {
		return childCount;
	}

	/**
	 * what do I label this node?
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#getLabel()
	 */
	@Override
	public String getLabel() {
		// We can't do this in the constructor because we're passing null all the time.
		if (anchorMethod != null)
			label = generateLabel(anchorMethod);
		// Hidden roots have a null method and keep whatever label they already hold.
		return label;
	}

	/**
	 * get this node's parent
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl#getParent()
	 */
	@Override
	public MethodNode getParent() {
		return parent;
	}

	/**
	 * Find the child with the same method.  Used to determine whether we need to create
	 * a new child or not when we encounter a new subtrace.
	 * @param aMethod
	 * @return the child with the same method if we find one, <tt>null</tt> if there is none
	 */
	public MethodNode findChild(Method aMethod) {
		// Children are looked up by the method's unique id. That id is only used as the node id
		// when the node is built through the (Method, parent, count) constructor.
		return (MethodNode)getTopLevelData(aMethod.getUniqueId());
	}

	/*
	 * Formats this node's association with a stack trace in a useful way.
	 * By what means, in particular do we wish to indicate how many times this node shows up as a leaf?
	 * 
	 */
	public String getValue() {
		return getCount() + " " + Messages.getString("MethodNode.samples"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The method I'm interested in.
	 * @return a MethodEntry
	 */
	public Method getMethod() {
		return anchorMethod;
	}
	
	/**
	 * Get the absolute count of this node.  
	 * @return
	 */
	public int getCount()
	{
		return count;
	}
	
	/**
	 * Add this node's <tt>nodes total count</tt> to the label.
	 * Used for diagnosis purposes.
	 */
	@Override
	public String toString() {
		if (anchorMethod == null) return Messages.getString("MethodNode.hidden.root"); //$NON-NLS-1$
		return new StringBuilder(String.valueOf(anchorMethod.getName())).append(" (").append(count).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** 
	 * Nodes are sorted based on their absolute count.  There is no notion of relative
	 * weight in a single global tree.
	 */
	@Override
	public int compareTo(Data o) {
		if (o instanceof MethodNode) {
			MethodNode other = (MethodNode)o;
			// Sorts ascending by count, then by fully qualified name. Any non-MethodNode argument
			// makes this node sort first.
			int delta = (count - other.count);
			if (delta != 0) return delta;
			return anchorMethod.getName().compareTo(other.anchorMethod.getName());
		}
		return -1;
	}
	
	/**
	 * Method nodes are equal iff they have the same count, their parents are equal
	 * and they represent the same method.
	 */
	@Override
	public boolean equals(Object object) {
		// A null method or null parent on this node skips that part of the check. The count is
		// always compared.
		if (object instanceof MethodNode) {						
			MethodNode other = (MethodNode)object;
			boolean equal = true;
			if (count != other.count) {
				equal = false;
			} else if (anchorMethod != null && !anchorMethod.equals(other.anchorMethod)) {
				equal = false;
			} else if (parent != null && !parent.equals(other.parent)) {
				equal = false;
			}
			return equal;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The hash depends only on the method. Nodes for the same method elsewhere in the tree
		// share a hash but can still be unequal by count or parent.
		if (anchorMethod != null) return anchorMethod.hashCode();
		return super.hashCode();  // hidden root.
	}
	

	/**
	 * Method nodes always contain data... (root)
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	public abstract MethodNode createChild(Method aMethod, int initialCount);
	public MethodNode createChild(Method aMethod) {return createChild(aMethod, 1);}
	public abstract boolean isASyntheticRoot();

	// Method signature to add child so we can use addChild() consistently
	// regardless of type of node and avoid casting
	public void addChild(MethodNode child)
	{
		addData(child);
	}
	
	/**
	 * Get this MethodNode's methodId as a numerical, rather than {@link String} value
	 * @return The method id for this MethodNode
	 */
	public long getMethodId() {
		// Requires a non-null method, so this cannot be used on hidden roots; the same holds for
		// the two getters below.
		return anchorMethod.getUniqueIdAsNumber();
	}
	
	/**
	 * Return the method name for this MethodNode
	 * @return The method name for this MethodNode
	 */
	public String getMethodName() {
		return anchorMethod.getMethodName();
	}
	
	/**
	 * Return the fully qualified class name for the Method for this MethodNode
	 * @return The fully qualified class name for the method for this MethodNode
	 */
	public String getFullyQualifiedName() {
		return this.anchorMethod.getName();
	}

	/**
	 * A node with no parent is a root itself and is never top level.
	 */
	public boolean isTopLevel() {
		if (this.parent != null) {
			// If my parent is the synthetic root, then I am a top level MethodNode
			return this.parent.isASyntheticRoot();
		}
		return false;
	}

}
