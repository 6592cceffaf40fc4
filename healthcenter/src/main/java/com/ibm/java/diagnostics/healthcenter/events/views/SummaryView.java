/*
 * Shows the events summary as a table. The composite view takes a table displayer titled Summary
 * and fills it from the Summary child of the top-level events data. The copy action is built on
 * the inherited displayer, so copying acts on the table this view shows.
 */
package com.ibm.java.diagnostics.healthcenter.events.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.NonVirtualTableDataTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;

import java.util.ArrayList;
import java.util.List;

public class SummaryView extends CompositeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.events.views.SummaryView"; //$NON-NLS-1$ 
	
	@Override
	protected DataDisplayer instantiateDisplayer() {

		return new NonVirtualTableDataTableDisplayer("Summary");
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();		
		Data eventData = dataSet.getTopLevelData(JVMLabels.EVENTS);
		// With no events section in the data set, an empty list is returned.
		if(eventData != null){
			dataToDisplay.add(eventData.getData("Summary"));
		}
		return dataToDisplay;
	}

	@Override
	protected TableCopyAction constructCopyAction() {
		// The cast requires the inherited displayer field to hold a TableDisplayer; if it holds
		// any other type, a ClassCastException is thrown here.
		return new TableCopyAction((TableDisplayer) displayer);
	}
}
