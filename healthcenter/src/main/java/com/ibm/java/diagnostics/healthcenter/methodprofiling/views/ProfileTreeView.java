package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer.ProfileTreeDisplayer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * 
 * View for viewing a method profiling tree
 * 
 */
public abstract class ProfileTreeView extends CompositeView implements ISelectionListener {

	/**
	 * Used to clear the view's content description when nothing is shown.
	 */
	private static final String BLANK = "";
	private ProfileTreeDisplayer treeDisplayer;

	/**
	 * Initialise the tree display
	 * @return instance of DataDisplayer
	 */
	protected DataDisplayer instantiateDisplayer() {

		ProfileTreeDisplayer profileTreeDisplayer = new ProfileTreeDisplayer();
		treeDisplayer = profileTreeDisplayer;
		treeDisplayer.setTextWhenEmpty(getLabelWhenEmpty());
		return treeDisplayer;
	}
	
	/**
	 * Get the label to use when the tree is empty 
	 * @return label text
	 */
	protected abstract String getLabelWhenEmpty();

	/**
	 * Get the label to use when stack trace collection is not active
	 * @return label text
	 */
	protected abstract String getLabelWhenDisabled(ConnectionData connectionData);
	
	/**
	 * Get the message template which shall be populated with the method name selected
	 * @return message template string
	 */
	protected abstract String getTitleMessageTemplate();

	/**
	 * Called to create the View and add it to the specified parent
	 * @param parent the parent Composite
	 */
	@Override
	public void createPartControl(Composite parent) {

		super.createPartControl(parent);

		IWorkbenchPartSite site = getSite();

		if (site != null) {
			IWorkbenchPage page = site.getPage();

			if (page != null) {
				// Listens only to selections from ProfileTableView. The current selection is read
				// at once so the tree matches a row already selected before this view opened.
				page.addSelectionListener(ProfileTableView.ID, this);

				ISelection currentSelection = page.getSelection(ProfileTableView.ID);
				setSelection(currentSelection);
			}
		}

	}

	/**
	 * Called to clean up the View
	 */
	@Override
	public void dispose () {

		IWorkbenchPartSite site = getSite();
		
		if (site != null) {
			
			IWorkbenchPage page = site.getPage();
			
			if (page != null) {
				// Must match the ID used in createPartControl, or the listener is never removed.
				page.removeSelectionListener(ProfileTableView.ID, this);
			}
		}


		super.dispose();
	}

	/**
	 * Called when a table is selected in order to update the display to show the trees for that row
	 * @param part the selected part 
	 * @param selection the current selection
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		// When stacks are inactive the selection is ignored, and updateDisplay shows the disabled
		// label instead.
		if (isStacksActive()) {
			setSelection(selection);
		}
		updateDisplay();
	}

	private void setSelection(ISelection selection) {
		// Only the first element of a structured selection is used; a multi-row selection shows
		// the tree for one row only.
		if ((selection != null) && (selection instanceof IStructuredSelection)) {

			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object selectedObject = structuredSelection.getFirstElement();

			if (selectedObject instanceof TableDataRow) {

				// Forces a redraw even when the new data list looks the same as before.
				needsRedisplay = true;
				
				// the id is always the first element in the row
				TableDataRow item = (TableDataRow) selectedObject;
				// Relies on column 0 of every profile table row holding the method ID as a String;
				// any other type throws ClassCastException.
				String id = (String)item.getRowData()[0]; 
				
				dataToDisplay.clear();
				
				Data rootData = getRootData(id);
				
				// If the root is missing, the list stays cleared and the tree shows as empty.
				if (rootData != null) {
									
					Data selectedData = rootData.getData(id);
					
					if (selectedData instanceof MethodNode) {
						MethodNode selectedMethod = (MethodNode)selectedData;
						setContentDescription(selectedMethod);
					}	
					
					dataToDisplay.add(selectedData);
				}
				updateDisplay();
			} else if (selectedObject == null) {
				
				if (treeDisplayer != null) {
					treeDisplayer.setTextWhenEmpty(getLabelWhenEmpty());
					setContentDescription(BLANK);
					treeDisplayer.clearTreeAndReinstateEmptyLabel();
				}
			}
		}
	}
	
	private void setContentDescription(MethodNode selectedMethod) {
		Method method = selectedMethod.getMethod();
		String prettyMethodName = method.getShortName();
		String description = MessageFormat.format(getTitleMessageTemplate(), prettyMethodName);
		setContentDescription(description);
	}
	
	/**
	 * Returns true when the subsystem or the "j9jit.16" control is missing. When the control is
	 * enabled, stack trees are treated as unavailable.
	 */
	private boolean isStacksActive(){
		boolean active = true;
		Data subsystem = dataSet.getData(JVMLabels.PROFILING);
		if(subsystem instanceof SubsystemData){
			Collection<ControlledData> datas = ((SubsystemData) subsystem).getControllableData();
			for (ControlledData controllableData : datas) {
				if (controllableData.getID().equals("j9jit.16")) {
					//If the data is enabled that means stack traces are disabled
					active = !controllableData.isEnabled();
				}
			}
		}
		return active;
	}

	/**
	 * Update the list of data that requires displaying from the current top level set
	 * @param dataSet the top level dataSet
	 * @return the list of data to display
	 */
	protected List<Data> updateDataList(Data dataSet) {

		// The list is filled only from the table selection in setSelection, not from the dataset.
		List<Data> dataToDisplay = new ArrayList<Data> ();

		return dataToDisplay;
	}

	/**
	 * Subclasses narrow this root to the subtree for methodId.
	 */
	protected Data getRootData (String methodId) {
		return dataSet.getData(ProfilingLabels.PROFILE_DATA);
	}

	@Override
	protected TreeCopyAction constructCopyAction() {
		return new TreeCopyAction((TreeDataDisplayer)displayer);
	}
	@Override
	public void updateDisplay(){
		//If stacks are disabled, then this method will switch off the profile tree view
		if(!isStacksActive()){
			Data data = dataSet.getData(JVMLabels.CONNECTION);
			ConnectionData connectionData  = (ConnectionData) data;
			
			if (treeDisplayer != null) {
				treeDisplayer.setTextWhenEmpty(getLabelWhenDisabled(connectionData));
				setContentDescription(BLANK);
				treeDisplayer.clearTreeAndReinstateEmptyLabel();
			}
		}
		super.updateDisplay();
	}
}
