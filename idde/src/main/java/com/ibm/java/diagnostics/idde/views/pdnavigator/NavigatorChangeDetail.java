package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.views.tree.TreeContentProvider;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Cut down of the Resource provided. Holds the navigator node that represents
 * the changed resource, if one exists, and the parent nodes affected by the change.
 * 
 * @see IResource
 *
 */
public class NavigatorChangeDetail{

	// the changed resource
	private final IResource res;

	// the current manifest node for the resource
	private TreeObject node;
	
	// all parents using resource location
	private final List<TreeParent> parents = new ArrayList<TreeParent>();
	
	/**
	 * Finds the manifest representation for the resource
	 * @param resource
	 * @param provider
	 */
	public NavigatorChangeDetail(IResource resource, TreeContentProvider provider)
	{
		res = resource;
		
		// Passing null asks the provider for its top-level nodes, the roots that every search
		// below starts from.
		final Object[] nodes = provider.getElements(null);
		// Folders are matched only against tree parents, while every other resource type is tried
		// as an image source, then an investigation log, then a project, and the first match wins.
		switch  (resource.getType()) {
		case IResource.FOLDER:
			node = getNode(nodes, TreeParent.class, resource);
			break;
		
		default:
			node = getNode(nodes, AbstractImageSourceNode.class, resource);
			
			// Also the resource could represent an investigation log
			if (node == null) node = getNode(nodes, InvestigationLogNode.class, resource);

			// Also the resource could represent a project
			if (node == null) node = getNode(nodes, ProjectNode.class, resource); 
			break;
		}
		
		// if a manifest node exists
		if (node != null) {
			
			// get all parent nodes to invalidate (virtual folders) and remove the node
			for (TreeParent p: node.getParents() ) {
				// The parents are copied here so that removeNode can still detach the node after
				// it has been taken out of its parents.
				parents.add(p);
			}
	
		} else {
			// correct the parent resource 
			TreeParent parent = getNode(nodes, TreeParent.class, resource.getParent()); 
			
			// This local shadows the res field and holds the parent resource, so the field still
			// refers to the changed resource.
			IResource res = resource.getParent();
				
			// creating a new invisible folder in the old foldering (just go for the whole path)
			// if this is a child of a child of the directory model root
			if (parent == null &&  res.getParent() != null) {
				parent = new TreeParent(res.getName());
				parent.setResource(res);
			}
			// This can add null when no parent node was found and none was built, so callers of
			// getParents must allow a null entry.
			parents.add(parent);
		}
	}

	/**
	 * The resource this change refers to.
	 * 
	 * @return Returns the res.
	 */
	public IResource getResource() {
		return res;
	}

	/**
	 * What folders will to be invalidated if the 
	 * representation is removed
	 * 
	 * @return Returns the parents.
	 */
	public List<TreeParent> getParents() {
		return parents;
	}

	/**
	 * Was a node found for the the file
	 * @return true if a node represents the resource
	 */
	public boolean hasNode() {
		if (node != null) return true;
		return false;
	}
	
	/**
	 * Remove the node from all of its parents
	 */
	public void removeNode() {
		if (node == null) return;
		
		// This does nothing when the node had no parents, and it never changes the parents list
		// itself.
		for (TreeParent p: parents) {
			p.removeChild(node);
		}
		
	}
	
	/**
	 * Recursive helper method for finding 
	 * a node of the given type representing a resource.
	 * 
	 * @param nodes list of nodes
	 * @param type type of node to look for
	 * @param resource resource the node should represent
	 * @return	the node matching the resource, or null
	 */
	@SuppressWarnings("unchecked")
	private <T extends TreeObject> T getNode(Object[]nodes, Class<? extends TreeObject> type, IResource resource) {
		for (Object node: nodes) {
			
			// is this the specified type
			if (type.isAssignableFrom(node.getClass())) {
				
				final TreeObject imageNode = (TreeObject)node;
				 
				//  does the resource match? some files will not have a resource set
				final IResource nodeResource = imageNode.getResource();
				// The first match in depth-first order is returned, so if two nodes share a
				// resource, the one found earlier in the tree wins.
				if (nodeResource != null && nodeResource.equals(resource)) return (T)imageNode;
				
			} 

			// is this a tree holding children
			if (TreeParent.class.isAssignableFrom(node.getClass())) {
				final T pnode = getNode(((TreeParent)node).getChildren(), type, resource);
				if (pnode != null) return pnode;	
			}
		}
		
		// Null means nothing matched anywhere beneath the given nodes, and an empty array always
		// gives null.
		return null;
	}
	/**
	 * Returns the AbstractImageSourceNode, InvestigationLogNode, ProjectNode or TreeParent representation of the resource
	 * update.
	 * 
	 * @return the node, or null if none was found
	 */
	public TreeObject getNode() {
		return node;
	}
}
