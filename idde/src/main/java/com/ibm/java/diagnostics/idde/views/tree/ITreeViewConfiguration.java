/*
 * Hooks AbstractTreeView calls to build its viewer: view ID for saved state, logger ID, viewer
 * creation, content provider setup and popup menu contents.
 */
package com.ibm.java.diagnostics.idde.views.tree;

import com.ibm.java.diagnostics.core.LoggerFactory;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public interface ITreeViewConfiguration
{
	public String getViewID();
	public LoggerFactory.loggers getLoggerID();
	public TreeViewer getTreeViewer(Composite parent);
	public void setContentProvider();
	public void createMenu(MenuManager manager); // context sensitive popup menu based on viewer context selection
}
