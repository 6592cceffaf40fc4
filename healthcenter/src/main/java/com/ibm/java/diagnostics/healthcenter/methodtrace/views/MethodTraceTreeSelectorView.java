/*
 * Lists the plain string children of the method trace data in a tree where method activity can be
 * selected. It publishes the tree's selection to the workbench, where the time line view listens
 * for it. instantiateDisplayer stores the displayer in treeDataDisplayer. createPartControl then
 * initialises it on the composite, listens to its selection, makes its selection provider the
 * site's and runs a first updateDisplay. updateDataList filters the data set's children on each
 * update, and selectionChanged passes each selected Data to the displayer's update method.
 * createPartControl uses treeDataDisplayer, so instantiateDisplayer must have run first.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * This view displays the Methodtrace data in a format that allows method activity to be selected.
 *
 */
public class MethodTraceTreeSelectorView extends CompositeView implements ISelectionChangedListener{
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceTreeSelectorView"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(MethodTraceTreeSelectorView.class) ;

	/**
	 * The same object as the base displayer field, kept with its concrete type so the view can
	 * call tree-specific methods.
	 */
	private MethodTraceTreeDisplayer treeDataDisplayer;
	
	private static final String BLANK = "";

	public MethodTraceTreeSelectorView() {
		super();
	}
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		treeDataDisplayer =  new MethodTraceTreeDisplayer();
		return treeDataDisplayer;
	}

	/**
	 * Ignores methodId and returns the METHODTRACE child of the view's current dataSet field.
	 */
	protected Data getRootData(String methodId) {
		return dataSet.getData(JVMLabels.METHODTRACE);
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		// An empty list is returned if METHODTRACE is missing from the data set.
		Data methodTraceData = dataSet.getData(JVMLabels.METHODTRACE);
		/*
		 * Copy the plain string children of the method trace data into a list
		 */
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Missing method trace data and a null child array both give the empty list.
		Data[] methods = methodTraceData != null ? methodTraceData.getChildren() : null;
		if (methods != null){
			for (Data method : methods) {
				// StructuredStringDataImpl passes the StringDataBuilder test but is excluded here.
				// For example, the children [plain A, structured B, other C] give [A].
				if (method instanceof StringDataBuilder && !(method instanceof StructuredStringDataImpl)) {
					dataToDisplay.add(method);
				}
			}
			return dataToDisplay;
		} else {
			return dataToDisplay;
		}
	}

	@Override
	public void setFocus() {
		super.setFocus();
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {	
		final ISelection selection = event.getSelection();		
		if (selection instanceof ITreeSelection) {
			// Empty selections are ignored, so the displayer keeps its last content.
			if (! selection.isEmpty()) {
				ITreeSelection thing = (ITreeSelection) selection;
				Iterator<?> selections = thing.iterator();
				if (selections.hasNext()) {
					// With a multiple selection, update is called once for each selected Data, in
					// selection order.
					while(selections.hasNext()){
						Object sel = selections.next();
						if (sel instanceof Data){
							Data selectedData = (Data)sel;
							treeDataDisplayer.update(selectedData);
						}
					}
				}
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Uses the composite created by super.createPartControl, so that call must come first.
		treeDataDisplayer.initialiseDisplayer(composite);
		treeDataDisplayer.addSelectionListener(this);
		IWorkbenchPartSite site = getSite();
		if (site != null){
			// Makes the tree's selection the site's selection, which is how page selection
			// listeners such as the time line view receive it.
			site.setSelectionProvider(treeDataDisplayer.getSelectionProvider());
		}
		updateDisplay();
	}
	
    @Override
    protected TreeCopyAction constructCopyAction() {
        // The cast holds because displayer is the MethodTraceTreeDisplayer, which extends
        // TreeDataDisplayer.
        return new TreeCopyAction((TreeDataDisplayer) displayer);
    }
}
