package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

/**
 * This class provides access to a node in the meta method call graph tree.
 * 
 *
 */
@SuppressWarnings("unchecked")
public abstract class MethodNode extends DataImpl {

    protected static final String REVERSE_HIDDEN_ROOT = "ReverseHiddenRoot"; //$NON-NLS-1$
    protected static final String FORWARD_HIDDEN_ROOT = "ForwardHiddenRoot"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(MethodNode.class);
	
    /**
     * Null for the hidden roots. toString and the id then rely on that null.
     */
    protected final Method anchorMethod;
    protected final MethodNode parent;
    /**
     * count is this node's own total. childCount is the sum of the amounts added to its direct
     * children, kept up to date by each child's incrementRefCount.
     */
    protected  int count;
    private int childCount;
      
     protected MethodNode(String id, final Method aMethod, final MethodNode myParent) {
        this(id, aMethod, myParent, 1);
    }
    
    protected MethodNode(final Method aMethod, final MethodNode myParent, final int initialCount) {
        // The node id is the method's unique ID. findChild depends on this to look children up.
        this(aMethod != null ? aMethod.getUniqueId() : null, aMethod, myParent, initialCount);
    }

    protected MethodNode(String id, final Method aMethod, final MethodNode myParent, final int initialCount) {
        super(id);
        this.anchorMethod = aMethod;
    	this.parent = myParent;
        // count starts at 0 and the initial amount goes through incrementRefCount, so the parent's
        // childCount and the listeners see it too.
        this.count = 0;
        incrementRefCount(initialCount);        
    }
   
    private String generateLabel(Method aMethod) {
        return aMethod.getMethodName();
    }
       
    public void incrementRefCount() {
        incrementRefCount(1);
    } 
    
    /**
     * Only the direct parent's childCount changes. Grandparents are not updated.
     */
    public void incrementRefCount(int amount) {
        count += amount;
        if (parent != null) {
            parent.incrementChildCount(amount);
        }
        notifyListeners();
    } 
    
	public double getWeight() {
		if (parent == null) {
			return -1;
		} else {
			// The share of the parent's children total, as a percentage. Count 25 under a
			// childCount of 200 gives 12.5. A node with no parent returns -1.
			return 100.0 * count / parent.getChildCount();
		}
	}
    
	private void incrementChildCount(final int amount) {
        this.childCount += amount;
    }
	
	public int getChildCount() {
		return childCount;
	}
	
    public String getLabel() {
        if (this.anchorMethod != null) {
            // Recomputed on every call, so the label follows a name set later through setName.
            this.label = generateLabel(this.anchorMethod);                     
        }
        return this.label;
    }
	
	public MethodNode getParent() {
		return parent;
	}
    
    /**
     * Attempts to find a given method in the children of this method.
     * @param aMethod The method to search for.
     * @return The node representing the called method or <code>null</code> if the method was not found.
     */
    public MethodNode findChild(Method aMethod) {
        // Finds a child only if it was stored under its method's unique ID, which the id-less
        // constructor guarantees. aMethod must be non-null.
        return (MethodNode) getTopLevelData(aMethod.getUniqueId()); 
    }

    public String getValue() {
        return this.getCount() + " " + (Messages.getString("MethodNode.samples")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public Method getMethod() {
        return this.anchorMethod;
    }
    
  public  int getCount() {
        return this.count;
    }
	    
    public String toString() {
        
        if (this.anchorMethod == null) {
            return Messages.getString("MethodNode.hidden.root"); //$NON-NLS-1$
            
        } else {
            return this.anchorMethod.getName() + " (" + count + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Compare an object with this one. Compare primarily on count, and if counts are equal compare on Anchor Method Names.
     * @param o Object to compare with
     * @returns less than 0 if this object has lower count, greater than 0 if it has a higher count.
     * If counts are equal then use anchor method name compareTo,
     * or -1 if the comparison target is not a Method node
     */
    public int compareTo(Data o) {   
        if (o instanceof MethodNode) {
            MethodNode other = (MethodNode)o;
            // Equal counts fall back to comparing method names, which requires both anchor methods
            // to be non-null.
            int delta = this.count - other.count;
            if (delta != 0) {
                return delta;
            } else {
                return this.anchorMethod.getName().compareTo(other.anchorMethod.getName());
            }
        } else {
            // Not a Method node.
            return -1;
        }
    }
    

    /**
     * Nodes are equal when their counts, anchor methods and parents match.
     */
    public boolean equals(final Object object) {
        
        // Counts change with every increment, so whether two nodes are equal can change over time.
        // A null anchor or null parent on this side skips that check.
        if (object instanceof MethodNode) {
            MethodNode mn1 = (MethodNode)object;
            boolean equal = true; 
            if (this.count != mn1.count) {
                equal = false; 
            } else if (anchorMethod != null && !anchorMethod.equals(mn1.anchorMethod)) {
                equal = false;
            } else if (this.parent != null && !this.parent.equals(mn1.parent)){
                equal = false;
            }
            return equal;
        } else {
            return false;
        }
    } 
    
    /**
     * The hashcode is its anchor method's, if there is one.
     */
    public int hashCode() {
		if (anchorMethod != null) {
			return anchorMethod.hashCode();
		}
		return super.hashCode();
    }
    
    /**
     * A method node is never considered empty.
     * @return false
     */
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	public void addChild(MethodNode aMethodNode){
		addData(aMethodNode);
	}
	
	public long getMethodId(){
		return anchorMethod.getUniqueIdAsNumber();
	}
	
	public String getMethodName(){
		return anchorMethod.getMethodName();
	}
	
	public String getFullyQualifiedName(){
		return anchorMethod.getName();
	}
	
	public MethodNode createChild(Method method){
		return createChild(method, 1);
	}

	public abstract MethodNode createChild(Method method, int initialCount);
	
	public abstract boolean isASyntheticRoot();

	public boolean isTopLevel()
	{
		// A node is top-level only when it is a direct child of a synthetic root.
		if(this.parent != null && this.parent.isASyntheticRoot())
		{
			return true;
		}
		return false;
	}


}
