/*
 * Shows the tabular summary of whichever RT view the registry reports as active, in a non-virtual
 * table. The constructor registers the view with the RTViewController singleton, and dispose
 * removes it again. A view selection change makes the base class re-read its data through
 * updateDataList. updateDataList yields the summary only when the data set carries the RTOA data
 * and an active view with a summary exists.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.NonVirtualTableDataTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.ViewChangeListener;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * A view showing the tabular summary of the active RT view.
 */

public class RTSummaryView extends CompositeView implements ViewChangeListener{

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTSummaryView"; //$NON-NLS-1$
	
	
	

	public RTSummaryView() {

		// Registering here means selection changes reach the view from creation on, and the
		// controller keeps a reference to it until dispose unregisters it.
		RTViewController.getInstance().addViewChangeListener(this);
	}

	protected JFaceTableDisplayer instantiateDisplayer(){
		JFaceTableDisplayer displayer = new NonVirtualTableDataTableDisplayer(RTLabels.RTOA_SUMMARY);
	    displayer.setDefaultSortColumn(""); //$NON-NLS-1$
	    return displayer;
	}
	
	/**
	 * Returns at most one element, and an empty list when any of the three lookups gives null. The
	 * RTOA data is not passed on; it only decides whether the active view's summary is shown.
	 */
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Get the root of the tree associated with this perspective
		Data outlierData = dataSet.getTopLevelData(RTLabels.RTOA_DATA_LABEL);
		if (outlierData != null){
		  RTView view = RTViewRegistry.getInstance().getActiveView();
		  if (view != null){
		    TableDataBuilder tabularSummary = view.getTabularSummary();
		    if (tabularSummary != null){
		      dataToDisplay.add(tabularSummary);
		    }
		  }
		}
		return dataToDisplay;
	}

    protected TableCopyAction constructCopyAction() {
      // The cast assumes the inherited displayer field holds a TableDisplayer; anything else would
      // throw ClassCastException here.
      return new TableCopyAction((TableDisplayer)displayer);
    }
    

	@Override
	public void viewSelectionChanged() {
		// Re-runs the inherited data refresh so the table follows the newly active view.
		internalDataChanged();
	}

	
	@Override
	public void dispose() {
		super.dispose();
		// Unregistering stops the singleton controller from holding or calling this view after
		// disposal.
		RTViewController.getInstance().removeViewChangeListener(this);
	}
}
