/*
 * Fully expands tree items in a TreeViewer, working as a JFace action and as a command handler
 * whose execute just calls run. The viewer is given directly or taken from a TreeDataDisplayer.
 * run works on the tree's current selection, and the selection events the action registers for are
 * ignored.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeItem;

public class TreeExpandAllAction extends Action implements SelectionListener, IHandler {

	private TreeViewer viewer;

	public TreeExpandAllAction() {
		setText(Messages.getString("TreeExpandAllAction.label")); //$NON-NLS-1$
		// Disabled because no viewer is set; setDisplayer supplies one.
		setEnabled(false);
	}

	public TreeExpandAllAction(TreeViewer viewer) {
		setText(Messages.getString("TreeExpandAllAction.label")); //$NON-NLS-1$
		this.viewer = viewer;
		// Enabled at once, since the viewer is already known.
		setEnabled(true);
	}
	public TreeExpandAllAction(TreeDataDisplayer displayer) {
		setText(Messages.getString("TreeExpandAllAction.label")); //$NON-NLS-1$

		setDisplayer(displayer);
	}

	public void setDisplayer(TreeDataDisplayer displayer) {
		// Takes the viewer the displayer holds at this moment, which is null before the displayer
		// has built its tree; a tree the displayer builds later is not picked up here.
		viewer = displayer.treeViewer;

		displayer.addSelectionListener(this);

		setEnabled(true);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
		widgetSelected(arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		TreeItem[] items = viewer.getTree().getSelection();
		
		// With no selection the first root item is expanded; an empty tree has nothing to
		// expand.
		if (items.length == 0) {
			if (viewer.getTree().getItemCount() == 0) {
				return;
			}
			items = new TreeItem[]
			                          { viewer.getTree().getItem(0) };
		}

		for (TreeItem item : items) {
		
			// -1 is the JFace value for all levels, so the whole subtree of each chosen item is
			// expanded, located by its data element.
			viewer.expandToLevel(item.getData(), -1);
		}
	}

	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	public void dispose() {

	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

}
