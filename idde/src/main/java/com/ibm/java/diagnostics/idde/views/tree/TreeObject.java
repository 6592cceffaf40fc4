/*
 * Tree node with a name, a current parent and a list of every parent it has been given, used as
 * the data model of the tree views. Equality compares the name and the parent chain, while
 * hashCode uses the name alone, which keeps the two consistent. getID builds a slash-joined path
 * from the root and caches it on first use.
 */
package com.ibm.java.diagnostics.idde.views.tree;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.ui.UIDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class represents an entry on a tree.
 * 
 */
public class TreeObject extends UIDataItem
{
	protected TreeParent parent;
	/**
	 * Every non-null parent passed to setParent, in order; getParent(Class) searches these rather
	 * than only the current parent.
	 */
	protected final List<TreeParent> parents = new ArrayList<TreeParent>();
	protected boolean selected = false;
	// Unique identifier used for an entry based on its full path from the top
	private String id;

	public TreeObject()
	{
		this(MessageTypeView.TREE_OBJECT_DEFAULT_NAME.getMessage());
	}

	public TreeObject(TreeParent parent)
	{
		this(MessageTypeView.TREE_OBJECT_DEFAULT_NAME.getMessage());
		setParent(parent);
	}

	public TreeObject(String name)
	{
		super(name);
	}

	public TreeObject(String name, TreeParent parent)
	{
		super(name);
		setParent(parent);
	}

	/**
	 * parents only grows here; passing null clears the current parent but keeps the list.
	 */
	public void setParent(TreeParent parent)
	{
		if (parent != null)
		{
			parents.add(parent);
		}

		this.parent = parent;
	}

	public void removeParent(TreeParent parent)
	{
		parents.remove(parent);
	}

	public TreeParent getParent()
	{
		return parent;
	}

	public <T extends TreeObject> T getParent(Class<T> type)
	{
		return getParent(parents, type);
	}

	@SuppressWarnings("unchecked") // result is checked against type before the cast
	private <T extends TreeObject> T getParent(List<TreeParent> list, Class<T> type)
	{
		Object result = null;

		for (TreeParent p : list)
		{
			if (type.isAssignableFrom(p.getClass()))
			{
				result = p;
			}
			else
			{
				result = getParent(p.getParents(), type);
			}

			if (result != null)
			{
				break;
			}
		}

		return (T) result;
	}

	public List<TreeParent> getParents()
	{
		return parents;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof TreeObject))
		{
			return false;
		}

		TreeObject obj = (TreeObject) o;

		// Equal when names match and both parents are null or equal, recursing up the chain; e.g.
		// a/b equals another a/b but not c/b.
		if (name.equals(obj.getName()))
		{
			if (parent == null)
			{
				if (obj.getParent() == null)
				{
					return true;
				}
				return false;
			}

			if (obj.getParent() == null)
			{
				return false;
			}

			return parent.equals(obj.getParent());
		}

		return false;
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	/**
	 * Computed once and cached, so a later setParent does not change it; e.g. c under b under root
	 * a gives a/b/c.
	 */
	public String getID()
	{
		if (id == null)
		{
			if (parent == null)
			{
				id = name;
			}
			else
			{
				id = parent.getID() + "/" + name;
			}
		}
		return id;
	}
	
	public void setSelected(boolean selection) {
		this.selected = selection;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
	
	/**
	 * Get the depth of this node.  0 for root, 1 for root's children, etc.
	 * 
	 * @return the number of ancestors of this node
	 */
	public int getDepth() {
		TreeParent n = this.getParent();
		int depth = 0;
		// Counts steps through the current parent only, ignoring the other entries in parents.
		while (n != null) {
			depth++;
			n = n.getParent();
		}
		return depth;
	}
}
