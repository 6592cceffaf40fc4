/*
 * A composite view whose displayer is a non-virtual table labelled with the thread summary view
 * label, plus a copy action bound to that table. updateDataList returns a new empty list every
 * time, so nothing from the data set reaches the table.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.NonVirtualTableDataTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;

import java.util.ArrayList;
import java.util.List;

public class MethodTraceThreadSummaryView extends CompositeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceThreadSummaryView";
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		return new NonVirtualTableDataTableDisplayer(MethodTraceLabels.THREAD_SUMMARY_VIEW);
	}
	
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		return dataToDisplay;
	}
	
	@Override
    protected TableCopyAction constructCopyAction() {
        // The cast relies on instantiateDisplayer having created a
        // NonVirtualTableDataTableDisplayer.
        return new TableCopyAction((TableDisplayer)displayer);
    }
}
