/*
 * Shows MQ Light summary figures in a table. The base view gets a table displayer from this class
 * and a data list holding the "MQLight Summary" child of the top-level events data. A copy action
 * is built over that table displayer.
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

public class MQLightSummaryView extends CompositeView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.events.views.MQLightSummaryView";
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		return new NonVirtualTableDataTableDisplayer("MQLight Summary");
	}

	@Override
	protected List<Data> updateDataList(Data data) {
		List<Data> datas = new ArrayList<Data>();
		
		// A missing events node leaves the list empty instead of failing on a null parent.
		Data eD = data.getTopLevelData(JVMLabels.EVENTS);
		
		if(eD != null){
			datas.add(eD.getData("MQLight Summary"));
		}
		
		return datas;
	}
	
	@Override
	protected TableCopyAction constructCopyAction() {
		// The cast throws ClassCastException if the inherited displayer field is not a
		// TableDisplayer.
		return new TableCopyAction((TableDisplayer)displayer);
	}

}
