package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteTreeData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * This is a view for displaying callsites trees.
 * 
 * 
 */
public abstract class CallSiteTreeView extends CompositeView implements ISelectionListener, IPartListener {
	/**
	 * Hides the content description when the tree is cleared.
	 */
	private static final String BLANK = ""; //$NON-NLS-1$
	private CallSiteTreeDisplayer treeDisplayer;
	/**
	 * Ids of the parts whose selection drives this tree; addSelectionView must be called before
	 * createPartControl registers the listeners.
	 */
	private Set<String> partIds = new HashSet<String>();
	private String currentPart;

	protected DataDisplayer instantiateDisplayer() {

		CallSiteTreeDisplayer callSiteTreeDisplayer = new CallSiteTreeDisplayer();
		treeDisplayer = callSiteTreeDisplayer;
		// The displayer keeps its own empty text, so the tree shows a message before anything is
		// selected.
		callSiteTreeDisplayer.setTextWhenEmpty(getTextWhenEmpty());
		return treeDisplayer;
	}
	
	/**
	 * @return the string to be displayed when the tree is empty
	 */
	protected abstract String getTextWhenEmpty();
	
	/**
	 * Add a view to listen to the selection events.
	 * 
	 * @param partId The ID of the part to listen to
	 */
	protected void addSelectionView(String partId) {
		partIds.add(partId);
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				page.addPartListener(this);
				for (String partId : partIds) {
					page.addSelectionListener(partId, this);
				}
			}
		}
	}

	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				page.removePartListener(this);
				for (String partId : partIds) {
					page.removeSelectionListener(partId, this);
				}
			}
		}
		super.dispose();
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		String partId = part.getSite().getId();
		// Only the most recently activated watched part may change the tree.
		if (partIds.contains(partId) && partId.equals(currentPart)) {
			setSelection(partId, selection);
		}
		// Unlike the timeline, this redraws on every selection event, even from parts not watched.
		updateDisplay();
	}

	/**
	 * Build the call site tree for the selected call site, or clear the tree when nothing is selected.
	 * 
	 * @param partId the ID of the part calling the selection listener.
	 * @param selection the content of the selection
	 */
	protected void setSelection(String partId, ISelection selection) {
		// A non-structured selection, or a first element that is neither a CallSiteProvider nor
		// null, leaves the tree unchanged.
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object selectedObject = structuredSelection.getFirstElement();
			if (selectedObject instanceof CallSiteProvider) {
				needsRedisplay = true;
				CallSiteProvider item = (CallSiteProvider)selectedObject;
				String id = item.getCallSite();
				// Cleared before the build, so a call site with no tree leaves the view empty.
				dataToDisplay.clear();
				
				final Marshaller marshaller = MarshallerImpl.getMarshaller();
				final com.ibm.java.diagnostics.common.datamodel.data.Data data = marshaller.getData(null);
				
				CallSiteTreeData rootData = StackData.buildCallSiteTree(item.getTriggerID(), id, data);
				if(rootData != null){
					// Only the root node is added; the tree itself is reached through its
					// children.
					dataToDisplay.add(rootData.getRootNode());
				}
			} else if (selectedObject == null) {
				clearTree(getTextWhenEmpty());
			}
		}
	}

	/**
	 * Clear the tree and show the given text in its place.
	 * 
	 * @param textWhenEmpty the text to display while the tree is empty
	 */
	protected void clearTree(String textWhenEmpty) {
		// Does nothing before the displayer exists.
		if (treeDisplayer != null) {
			treeDisplayer.setTextWhenEmpty(textWhenEmpty);
			setContentDescription(BLANK);
			treeDisplayer.clearTreeAndReinstateEmptyLabel();
		}
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		return dataToDisplay;
	}

	@Override
	protected TreeCopyAction constructCopyAction() {
		return new TreeCopyAction((TreeDataDisplayer)(this.displayer));
	}

	public void partActivated(IWorkbenchPart part) {
		String partId = part.getSite().getId();
		if (partIds.contains(partId)) {
			// On activation the part's current selection is replayed so the tree reflects it
			// straight away.
			ISelection selection = part.getSite().getSelectionProvider().getSelection();
			currentPart = partId;
			selectionChanged(part, selection);
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}
	
	public void partOpened(IWorkbenchPart part) {
	}

}
