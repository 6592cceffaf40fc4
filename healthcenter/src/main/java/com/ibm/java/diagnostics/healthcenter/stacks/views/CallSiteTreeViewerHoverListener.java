/*
 * Tooltip source for call site trees: a CallSiteNode is described by its call site entry, and any
 * other element by the base listener.
 */
package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeViewerHoverListener;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteNode;

import org.eclipse.jface.viewers.TreeViewer;

public class CallSiteTreeViewerHoverListener extends TreeViewerHoverListener {
	
	public CallSiteTreeViewerHoverListener(TreeViewer viewer){
		super(viewer);
	}

	@Override
	protected String getDescription(Object data) {
		String description = null;

		if( data instanceof CallSiteNode ){
			CallSiteNode callSiteNode = (CallSiteNode)data;
			description = callSiteNode.getCallSite().getEntry();
		} else{
			return super.getDescription(data);
		}

		return description;
	}

}
