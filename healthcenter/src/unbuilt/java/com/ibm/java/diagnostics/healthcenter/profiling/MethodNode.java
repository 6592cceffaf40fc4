/*
 * Node in a tree of sampled call stacks. Each node wraps a Method, or none for a hidden root, and
 * keeps a sample count. Raising a node's count adds the same amount to its parent's total of child
 * samples, and the node's weight is computed as a percentage of that total. Children are stored
 * through DataImpl under the method's hex ID so findChild can look them up, while subclasses
 * decide how createChild builds new nodes.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A method stack element. Count shows the number of times a particular call leading up to the
 * samplepoint was detected in the thread.
 */
public abstract class MethodNode extends DataImpl {

	protected static final String REVERSE_HIDDEN_ROOT = "ReverseHiddenRoot"; //$NON-NLS-1$
	protected static final String FORWARD_HIDDEN_ROOT = "ForwardHiddenRoot"; //$NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(MethodNode.class);
	
	private static ImageDescriptor METHOD_OBJECT_ICON = null;
	private static ImageDescriptor METHOD_ICON = null;
	
	static {
		// Icons load from plug-in URLs. If loading fails, the error is traced and the icons stay
		// null, so class loading still completes.
		try {
			URL iconUrl = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.profiling/icons/method.gif"); //$NON-NLS-1$
			METHOD_ICON = ImageDescriptor.createFromURL(iconUrl);
			
			URL objectUrl = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.profiling/icons/methods_obj.gif"); //$NON-NLS-1$
			METHOD_OBJECT_ICON = ImageDescriptor.createFromURL(objectUrl);
		} catch (Throwable e) {
			TRACE.fine(e.toString());
		}
	}

	/**
	 * Null for hidden root nodes.
	 */
	protected final Method anchorMethod;	
	protected final MethodNode parent;
	
	/**
	 * Samples attributed to this node; childCount is the running sum that children add through
	 * incrementRefCount.
	 */
	protected int count;
	private int childCount;

	protected MethodNode(String id, Method aMethod, MethodNode myParent) {
		this(id, aMethod, myParent, 1);
	}

	protected MethodNode(Method aMethod, MethodNode myParent, int initialCount) {
		// Uses the method's hex ID as the data ID, which is the key findChild looks up.
		this(aMethod != null ? aMethod.getUniqueId() : null, aMethod, myParent, initialCount);
	}

	protected MethodNode(String id, Method aMethod, MethodNode myParent, int initialCount) {
		super(id);
		if (aMethod != null) {
			setIcon(METHOD_ICON);
		} else {
			setIcon(METHOD_OBJECT_ICON);
		}
		anchorMethod = aMethod;
		parent = myParent;
		// count starts at zero and is raised through incrementRefCount so that the parent's child
		// total also receives initialCount.
		count = 0;
		incrementRefCount(initialCount);
	}

	private String generateLabel(Method aMethod) {
		return aMethod.getMethodName();
	}

	/**
	 * Increment the reference count for this method call. This refers to the number
	 * of events where this method call has been detected.
	 */
	public void incrementRefCount() {
		incrementRefCount(1);
	}

	public void incrementRefCount(int amount) {
		count += amount;
		if (parent != null) {
			parent.incrementChildCount(amount);
		}

		// Listeners are notified only after both this count and the parent's child total have
		// changed.
		notifyListeners();
	}

	public double getWeight() {
		if (parent != null) {
			// Example: a count of 10 under a parent whose children total 40 gives 25.0, while a
			// node without a parent returns -1.0.
			return 100.0 * count / parent.getChildCount();
		} else {
			return -1.0;
		}
	}

	private void incrementChildCount(int amount) {
		childCount += amount;
	}

	protected int getChildCount() {
		return childCount;
	}

	public String getLabel() {
		// Recomputes the inherited label from the method name on every call; a hidden root keeps
		// whatever label it already has.
		if(anchorMethod != null){
			label = generateLabel(anchorMethod);
		}
		return label;
	}

	@Override
	public MethodNode getParent() {
		return parent;
	}

	MethodNode findChild(Method aMethod) {
		return (MethodNode) getTopLevelData(aMethod.getUniqueId());
	}

	public String getValue() {
		return new StringBuilder(String.valueOf(getCount())).append(" ").append(Messages.getString("MethodNode.samples")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Method getMethod() {
		return anchorMethod;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		if(anchorMethod == null){
			return Messages.getString("MethodNode.hidden.root"); //$NON-NLS-1$
		}
		return new StringBuilder(String.valueOf(anchorMethod.getName())).append(" (").append(count).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public int compareTo(Data o) {
		// Orders by count, then by fully qualified method name. Any data that is not a MethodNode
		// compares as greater than this node.
		if (o instanceof MethodNode) {
			MethodNode other = (MethodNode) o;
			int delta = count - other.count;
			if (delta != 0) {
				return delta;
			} else {
				return anchorMethod.getName().compareTo(other.anchorMethod.getName());
			}
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object object) {
		// Nodes are equal when their counts match and, where this node has a method or parent,
		// those match too; the parent check recurses up the tree.
		if(object instanceof MethodNode){
			MethodNode mn1 = (MethodNode) object;
			boolean equal = true;
			if (count != mn1.count) {
				equal = false;
			} else if ((anchorMethod != null) && !anchorMethod.equals(mn1.anchorMethod)) {
				equal = false;
			} else if ((parent != null) && !parent.equals(mn1.parent)) {
				equal = false;
			}
			return equal;
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Nodes with the same method share a hash, and hidden roots use the inherited hash.
		if (anchorMethod != null) {
			return anchorMethod.hashCode();
		}else {
			return super.hashCode();
		}
	}

	public boolean isEmpty() {
		return false;
	}

	public void addChild(MethodNode aMethodNode) {
		addData(aMethodNode);
	}

	public long getMethodId() {
		return anchorMethod.getUniqueIdAsNumber();
	}
	public String getMethodName() {
		return anchorMethod.getMethodName();
	}

	public String getFullyQualifiedName() {
		return anchorMethod.getName();
	}
	
	public MethodNode createChild(Method method) {
		return createChild(method, 1);
	}
	
	public abstract MethodNode createChild(Method method, int initialCount);
}
