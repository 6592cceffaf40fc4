/*
 * Compares tree nodes for a JFace viewer by the first string of each node's String[] value. Two
 * distinct node objects with the same first label therefore count as the same element. hashCode
 * hashes that same string, which keeps it consistent with equals.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TreeNode;

public class TreeNodeComparer implements IElementComparer {
	public TreeNodeComparer(){
		super();
	}
	
	public boolean equals(Object first, Object second) {
		// Anything that is not a TreeNode never equals anything, not even itself.
		if (!(first instanceof TreeNode) || !(second instanceof TreeNode)){
			return false;
		}
		
		TreeNode node1 = (TreeNode) first;
		TreeNode node2 = (TreeNode) second;
		
		// Requires each node's value to be a String[] with at least one element.
		String value1 = ((String[]) node1.getValue())[0];
		String value2 = ((String[]) node2.getValue())[0];
		
		if ( value1.equals(value2) ){
			return true;
		} else {
			return false;
		}
	} 
	public int hashCode(Object element) {
		int hashCode = 0;
		if ( ! (element instanceof TreeNode )){
			// Every element that is not a node hashes to 0.
			return hashCode;
		}
		
		TreeNode node = (TreeNode) element;
				
		String value = ((String[]) node.getValue())[0];
		hashCode = value.hashCode();
		
		return hashCode;
	}
}
