/*
 * Shows the stack of the thread selected in the view with id ThreadsTableView as a tree, drawn by
 * ThreadStackTreeDisplayer. The view registers as a selection listener in createPartControl, reads
 * the current selection at once and unregisters in dispose. setSelection refills the inherited
 * dataToDisplay list with one ThreadStackTreeData built by buildTree, and selectionChanged then
 * redraws. updateDataList returns a new empty list for every data update.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.threads.util.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class ThreadStackTreeView extends CompositeView implements ISelectionListener {
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.threads.views.ThreadStackTreeView"; //$NON-NLS-1$
	
	/**
	 * The text is resolved once when the class loads; a missing key shows as
	 * "!ThreadStackTreeView.label.when.empty!".
	 */
	private static final String LABEL_WHEN_EMPTY = Messages.getString("ThreadStackTreeView.label.when.empty"); //$NON-NLS-1$
	
	private ThreadStackTreeDisplayer treeDisplayer;
	
	protected DataDisplayer instantiateDisplayer() {
		ThreadStackTreeDisplayer displayer = new ThreadStackTreeDisplayer();
		// The displayer is kept so setSelection can change its empty text later. That text starts
		// blank, so nothing appears before a first selection.
		treeDisplayer=displayer;
		treeDisplayer.setTextWhenEmpty(""); //$NON-NLS-1$

		return treeDisplayer;

	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		// Get the workbench page selection to interpret.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				page.addSelectionListener("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView", this); //$NON-NLS-1$
				// set the selection if there
				ISelection currentSelection = page.getSelection("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView"); //$NON-NLS-1$
				// Reading the selection right after registering shows a thread that was selected
				// before this view opened.
				setSelection(currentSelection);
			}
		}
		
	}
	
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				page.removeSelectionListener("com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView", this); //$NON-NLS-1$
			}
		}
		super.dispose();
	}
	
	private void setSelection(ISelection selection) {
		if (selection != null) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				Object selectedObject = structuredSelection.getFirstElement();
				if (selectedObject instanceof ThreadDataPointImpl) {
					ThreadDataPointImpl thread = (ThreadDataPointImpl) selectedObject;
					dataToDisplay.clear();
					// The redisplay flag is set together with the new tree, so the following
					// updateDisplay draws the new stack.
					needsRedisplay = true;
					ThreadStackTreeData tree = buildTree(thread);
					dataToDisplay.add(tree);
				} else {
					// The null check covers selections that arrive before instantiateDisplayer has
					// run. Otherwise the tree is cleared and the message from getLabelWhenEmpty is
					// put in its place.
					if (treeDisplayer != null) {
						treeDisplayer.setTextWhenEmpty(getLabelWhenEmpty());
						treeDisplayer.clearTreeAndReinstateEmptyLabel();
					}
				}
			}
		}
	}

	protected String getLabelWhenEmpty() {
		return LABEL_WHEN_EMPTY;
	}

	/**
	 * Each frame becomes the only child of the frame before it, so the tree is a single chain:
	 * frames [a, b, c] give root a with child b, whose child is c. A thread with no stack elements
	 * keeps the first tree, built with a null root.
	 */
	private ThreadStackTreeData buildTree(ThreadDataPointImpl thread) {
		ThreadStackTreeData tree = new ThreadStackTreeData(thread.getComment(),null);
		StackTraceElement[] stackLines = thread.getStackElements();
		if (stackLines!=null&&stackLines.length>0){
			ThreadStackNode root = new ThreadStackNode(stackLines[0].toString());
			tree = new ThreadStackTreeData(thread.getComment(),root);
			ThreadStackNode temp = root;
			for (int i=1;i<stackLines.length;i++){
				ThreadStackNode newNode= new ThreadStackNode(stackLines[i].toString());
				temp.addData(newNode);
				temp = newNode;
			}
			return tree;
		}
		return tree;
	}

	public void selectionChanged(IWorkbenchPart arg0, ISelection selection) {
		setSelection(selection);
		updateDisplay();
	}

	/**
	 * Data sets passed in are ignored; the tree changes only through selection.
	 */
	protected List<Data> updateDataList(Data dataToDisplay) {
		List<Data> data = new ArrayList<Data>();
		return data;
	}


}
