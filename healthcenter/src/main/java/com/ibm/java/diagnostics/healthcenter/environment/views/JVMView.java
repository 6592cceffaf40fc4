/*
 * Shows JRE information as a table sorted by property. updateDataList takes the JRE information
 * child of the environment top-level data. The displayer is created with that same label, and the
 * copy action wraps the table displayer.
 */
package com.ibm.java.diagnostics.healthcenter.environment.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.NonVirtualTableDataTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.environment.parser.EnvironmentParser;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;

import java.util.ArrayList;
import java.util.List;

/**
 * View showing a table of JRE information
 * 
 **/
public class JVMView extends CompositeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.environment.views.JVMView"; //$NON-NLS-1$
	
   	@Override
	protected DataDisplayer instantiateDisplayer() {
		// The declared return type is the broader DataDisplayer, but a table displayer is built
		// here, and constructCopyAction depends on that.
		JFaceTableDisplayer d = new NonVirtualTableDataTableDisplayer(EnvironmentLabels.JRE_INFORMATION);
       	d.setDefaultSortColumn(EnvironmentParser.PROPERTY);
		return d;
	}

	protected List<Data> updateDataList(Data dataSet) {
        List<Data> dr = new ArrayList<Data>();
    	// If the data set holds no environment data, the list is returned empty.
    	Data gcData = dataSet.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
    	if (gcData != null) {
    		dr.add(gcData.getData(EnvironmentLabels.JRE_INFORMATION));
    	}
    	return dr;
	}
	
	/**
	 * @return a new table copy action.
	 */
	protected TableCopyAction constructCopyAction() {
		// The cast is valid only because instantiateDisplayer builds a
		// NonVirtualTableDataTableDisplayer.
		return new TableCopyAction((TableDisplayer)displayer);
	}
}
