/*
 * Plots as a line chart the series of whichever counter is selected in the counters table view. It
 * registers for that view's selections when its control is created and unregisters on dispose.
 * Each selection clears the shown list, looks the counter up under the memory and deep-bytes
 * labels of the full data set, and redraws. New incoming data does not change what is plotted,
 * because updateDataList returns the list built from the last selection.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class MemoryCountersPlotView extends PlotDataView implements ISelectionListener {

	public static final String ID = 
			"com.ibm.java.diagnostics.healthcenter.memory.views.MemoryCountersPlotView"; //$NON-NLS-1$
	/**
	 * Created in instantiateDisplayer and refilled on each selection; holds at most one series.
	 */
	List<Data> dataToDisplayInView;
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer d2 = new LinePlotDisplayer();
		String textWhenEmpty = Messages.getString("MemoryCounters.no.data.available");
		d2.setTextWhenEmpty(textWhenEmpty);
		dataToDisplayInView = new ArrayList<Data>();
		return d2;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		// Called when new data arrives; the view only shows the data of the
		// counter selected in the table view.
		return dataToDisplayInView;
	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				// Filtered by the table view's ID so only its selections arrive; dispose removes
				// this same registration.
				page.addSelectionListener("com.ibm.java.diagnostics.healthcenter.memory.views.MemoryCountersTableView",
						this);
			}
		}
	}
	
	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				page.removeSelectionListener("com.ibm.java.diagnostics.healthcenter.memory.views.MemoryCountersTableView",
						this);
			}
		}
		super.dispose();
	}
	
	private void setSelection(ISelection selection) {
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object selectedObject = structuredSelection.getFirstElement();
			// Clearing first means a selection that is not a tree node, or a counter with no
			// series, leaves the plot with nothing to draw.
			needsRedisplay = true;
			dataToDisplayInView.clear();
			if (selectedObject instanceof TreeNode) {
				TreeNode item = (TreeNode) selectedObject;
				// Element 0 of the node's string array is the key used to find the counter's
				// series.
				String nodeName = ((String[]) item.getValue())[0];
				TwoDimensionalData newData = getBytesDeepData(nodeName);
				if (newData != null) {
					dataToDisplayInView.add(newData);
				}
			}
			// The units menu is rebuilt from the new list before redrawing, so its choices match
			// what is plotted.
			updateChangeUnitsMenu(dataToDisplayInView);
			updateDisplay();
		}
	}

	private TwoDimensionalData getBytesDeepData(String id) {
		Data memoryData = dataSet.getData(JVMLabels.MEMORY);
		if (memoryData != null) {
			Data allocationShallowData = memoryData.getData(MemoryLabels.BYTES_DEEP_LABEL);
			if (allocationShallowData != null) {
				Data idData = allocationShallowData.getData(id);
				// Only a two-dimensional data object can be plotted; any other type under that key
				// yields null and nothing is added.
				if (idData instanceof TwoDimensionalDataImpl) {
					return (TwoDimensionalData) idData;
				}
			}
		}
		return null;
	}
	
	// ISelectionListener interface
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		setSelection(selection);
	}
}
