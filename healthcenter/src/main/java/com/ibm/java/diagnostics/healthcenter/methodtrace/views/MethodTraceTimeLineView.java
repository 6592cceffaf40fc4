/*
 * Plots, as lines, the method trace series selected in the tree selector view. createPartControl
 * registers this view for page selections from that view only, and dispose removes the
 * registration before disposing the base view. Each selection refills dataToDisplayInView with the
 * selection's TwoDimensionalData elements, marks the view for redisplay and calls updateDisplay.
 * updateDisplay gets the same list back through updateDataList. The list is created in
 * instantiateDisplayer, so a selection handled before that call would hit a null list.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.methodtrace.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * This view plots the Methodtrace data selected in the tree selector view
 *
 */
public class MethodTraceTimeLineView extends PlotDataView implements ISelectionListener {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceTimeLineView"; //$NON-NLS-1$
	
	/**
	 * setSelection refills this list and updateDataList hands the same instance to the base view.
	 */
	List<Data> dataToDisplayInView; 

	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer();
		// Shown while the list is empty, for example before any selection, or when the selection
		// holds no plottable series.
		String textWhenEmpty = Messages.getString("MethodTraceTimeLineView.select.thread.to.see.graph"); //$NON-NLS-1$
		displayer.setTextWhenEmpty(textWhenEmpty);
		dataToDisplayInView = new ArrayList<Data>();
		return displayer;
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		// Ignores dataSet: the plot shows only what the last selection put into the list.
		return dataToDisplayInView;
	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IWorkbenchPartSite site = getSite();
		if (site != null){
			IWorkbenchPage page = site.getPage();
			if (page != null){
				// Registering by part ID means only selections from the tree selector view arrive
				// here, whichever part is active.
				page.addSelectionListener(MethodTraceTreeSelectorView.ID , this);
			}
		}
	}
	
	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null){
			IWorkbenchPage page = site.getPage();
			if (page != null){
				// Removed before super.dispose so no selection event reaches a view that is being
				// torn down.
				page.removeSelectionListener(MethodTraceTreeSelectorView.ID , this);
			}
		}
		super.dispose();
	}
	
	private void setSelection(ISelection selection){
		if (selection != null && selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object selectedObject = structuredSelection.getFirstElement();
			// Set before clearing so the display is rebuilt even when the new list is empty, which
			// wipes the previous plot.
			needsRedisplay = true;
			dataToDisplayInView.clear();
			// Only the first element's type decides whether anything is collected. For example,
			// [node, seriesA] plots nothing, while [seriesA, node, seriesB] plots seriesA and
			// seriesB.
			if(selectedObject instanceof TwoDimensionalData){
				Iterator<?> selectionIterator = structuredSelection.iterator();
				while(selectionIterator.hasNext()){
					selectedObject = selectionIterator.next();
					if (selectedObject instanceof TwoDimensionalData){
						dataToDisplayInView.add((TwoDimensionalData) selectedObject);
					}
				}
			}
			updateDisplay();
		}
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The source part is not checked here because the listener was registered for the tree
		// selector's ID only.
		setSelection(selection);
	}
}
