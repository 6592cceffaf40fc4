package com.ibm.java.diagnostics.idde.views.tree;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Basic tree element extends TreeObject
public class TreeParent extends TreeObject {
	// The list of children serve as a collection in a tree view element
	protected ArrayList<TreeObject> children;
	/**
	 * When false, RefreshNodeSelect clears the other children whenever one of them is selected.
	 */
	protected boolean multiChildSelect = false;

	// Create a new TreeParent node
	public TreeParent() {
		// Generate a default name for the tree node view element
		this(MessageTypeView.TREE_PARENT_DEFAULT_NAME.getMessage());
	}

	// Create a new TreeParent given a String of the node name
	public TreeParent(String name) {
		super(name);
		image = "icons/ui_repository/reqro-pkg_obj.gif";
		children = new ArrayList<TreeObject>();
	}

	// Simply set a Tree Object as a node child
	public void addChild(final TreeObject child) {
		// Ensure to assign the child to the correct parent
		child.setParent(this);
		// If the collection does not already contain the specified child add it
		if (children.contains(child) == false) {
			// A child already present keeps its position; only its parent link is updated.
			children.add(child);
		}
	}

	// Simply set a Tree Object as a parent child
	public void addChild(int index, final TreeObject child) {
		// Remove any existing occurrence before inserting at the index
		int existing = children.indexOf(child);
		// Removing first keeps the child listed once, so the index refers to the list without the
		// old entry.
		if (existing != -1) {
			children.remove(existing);
		}

		children.add(index, child);
		child.setParent(this);
	}

	// Simply set a Tree Object as a node child
	// this method will attempt to resolve duplicate nodes under a specific node tree
	public void mergeChild(final TreeObject child) {
		// Ensure to assign the child to the correct parent
		child.setParent(this);
		// If the collection does not already contain the specified child add it
		TreeObject existingNode = getChild(child.getName());
		// Children are matched by name, not equality, so a same-named child of another type is
		// treated as a duplicate.
		if (existingNode == null) {
			addChild(child);
		} else if ((child instanceof TreeParent) && (existingNode instanceof TreeParent)) {
			// Only a TreeParent child is merged further; a leaf with an existing name is dropped,
			// as is a TreeParent whose existing node is not a TreeParent.
			TreeParent container = (TreeParent) child;
			TreeObject[] containerChildren = container.getChildren();
			for (final TreeObject to : containerChildren) {
				((TreeParent) existingNode).mergeChild(to);
			}
		}
	}

	// Replace specific child at a specified index with a new tree object
	public void setChild(int index, final TreeObject child) {
		// The displaced child keeps its parent link to this node.
		children.set(index, child);
		// Ensure to assign the child to the correct parent
		child.setParent(this);
	}

	// Replace a specific child with a new tree object
	public void replaceChild(final TreeObject original, final TreeObject replacement) {
		int index = children.indexOf(original);
		if (index != -1) {
			// The replacement's parent link is not changed, and the original keeps its link too.
			children.set(index, replacement);
		}
	}

	// Clear all child nodes from the internal collection
	public void removeChildren() {
		// Removed children keep their parent links.
		children.clear();
	}

	// Remove a specific child from the internal collection
	public void removeChild(final TreeObject child) {
		// Remove from this parent
		children.remove(child);
		// Ensure to assign the child to the correct parent
		child.setParent(null);
		// And remove from any other parent
		child.removeParent(this);
	}

	// Search for a child with a specific name in the internal collection
	public TreeObject getChild(String name) {
		Iterator iterator = children.iterator();
		TreeObject child;
		while (iterator.hasNext()) {
			child = (TreeObject) iterator.next();
			// Throws NullPointerException if a child has a null name; the first match in list
			// order wins.
			if (child.getName().equals(name)) {
				return child;
			}
		}
		// No match found
		return null;
	}

	public void setMultiChildSelect(boolean mcs) {
		multiChildSelect = mcs;
	}

	public boolean isMultiChildSelect() {
		return multiChildSelect;
	}

	public boolean hasChildSelected() {
		TreeObject[] childArray = getChildren();

		for (final TreeObject child : childArray) {
			if (child.isSelected()) {
				return true;
			}
		}

		return false;
	}

	public <T extends TreeObject> T getChild(Class<T> type) {
		Iterator iterator = children.iterator();
		TreeObject child;
		while (iterator.hasNext()) {
			child = (TreeObject) iterator.next();
			// Exact class match only, so subclasses of the requested type are not returned.
			if (child.getClass().equals(type)) {
				return (T) child;
			}
		}
		// No match found!!
		return null;
	}

	public <T extends TreeObject> T getChild(Class<T> type, boolean deepSearch) {
		return getChild(getChildren(), type, deepSearch);
	}

	private <T extends TreeObject> T getChild(TreeObject[] nodes, Class<T> type, boolean deepSearch) {
		T result = null;

		TreeObject child;
		for (final TreeObject element : nodes) {
			child = element;

			// Search is depth first in list order, and a matching node's own children are not
			// searched.
			if (child.getClass().equals(type)) {
				result = (T) child;
			}

			else if (deepSearch && (child instanceof TreeParent)) {
				result = getChild(((TreeParent) child).getChildren(), type, deepSearch);
			}

			if (result != null) {
				break;
			}
		}

		return result;
	}

	public <T extends TreeObject> List<T> getChildren(Class<T> type, boolean deepSearch) {
		return getChildren(getChildren(), type, deepSearch);
	}

	private <T extends TreeObject> List<T> getChildren(TreeObject[] nodes, Class<T> type, boolean deepSearch) {
		List<T> result = new ArrayList<T>();

		TreeObject child;
		for (final TreeObject element : nodes) {
			child = element;

			if (child.getClass().equals(type)) {
				result.add((T) child);
			}

			// Unlike the single lookup, a matching node is also searched below, so nested matches
			// are all collected.
			if (deepSearch && (child instanceof TreeParent)) {
				result.addAll(getChildren(((TreeParent) child).getChildren(), type, deepSearch));
			}
		}

		return result;
	}

	// Get the children as a TreeObject array
	public TreeObject[] getChildren() {
		// Returns a copy, so callers can change the children while iterating it.
		return children.toArray(new TreeObject[children.size()]);
	}

	// Determines whether or not this tree object has any children
	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasChild(TreeObject child, boolean deepSearch) {
		if (deepSearch) {
			return searchFor(children, child);
		} else {
			return children.contains(child);
		}
	}

	private boolean searchFor(ArrayList<TreeObject> nodes, TreeObject child) {
		// Checks each whole level before descending, and follows the children field directly
		// rather than a copy.
		if (nodes.contains(child))
		{
			return true;
		}
		else
		{
			for(TreeObject node : nodes)
			{
				if (node instanceof TreeParent)
				{
					if (searchFor(((TreeParent) node).children, child))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	// Retrieve only the serializable tree objects
	public ArrayList<Serializable> getSerializableChildren() {
		ArrayList<Serializable> nodes = new ArrayList<Serializable>();

		// Iterate through the tree nodes and check their type
		TreeObject[] childArray = getChildren();
		for (final TreeObject child : childArray) {
			// Check to see if the child supports the Serializable interface
			// and if true add it
			if (child instanceof Serializable) {
				nodes.add((Serializable) child);
			}
		}

		return nodes;
	}

	public void nodeExpanded() {
		// Not implemented
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeObject getChild(int index) {
		return children.get(index);
	}

	public void sort() {
		// Relies on TreeObject being Comparable; the order is whatever its compareTo defines.
		Collections.sort(children);
	}

	// Used as a debugging method, prints out the tree view to the system console
	public void dumpTree() {
		// Dump the parent name
		if ((name == null) || (name.length() == 0)) {
			System.out.println("<no name node>");
		} else {
			System.out.println(name);
		}
		// Children start one tab deep under the unindented name.
		dumpTree(1);
	}

	// private method used for the debug method
	private void dumpTree(int depth) {
		for (TreeObject child : children) {
			for (int i = 0; i < depth; i++) {
				System.out.print("\t");
			}

			System.out.println(child.getName());

			if (child instanceof TreeParent) {
				((TreeParent) child).dumpTree(depth + 1);
			}
		}
	}
}
