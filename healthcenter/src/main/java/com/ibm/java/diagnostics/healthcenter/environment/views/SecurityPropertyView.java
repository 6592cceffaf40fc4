/*
 * Shows Java security properties as a table sorted by property name. updateDataList takes the
 * security properties child of the environment top-level data. The displayer is built with that
 * same label, and the copy action wraps the table displayer.
 */
package com.ibm.java.diagnostics.healthcenter.environment.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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
 * View showing a table of Java security properties
 * 
 **/
public class SecurityPropertyView extends CompositeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.environment.views.SecurityPropertyView"; //$NON-NLS-1$
	
   	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {
		// This label must stay the same as the one updateDataList reads, or the table and its data
		// would refer to different children.
		JFaceTableDisplayer d = new NonVirtualTableDataTableDisplayer(EnvironmentLabels.SECURITY_PROPERTIES);
       	d.setDefaultSortColumn(EnvironmentParser.PROPERTY_NAME);
		return d;
	}
   	
	protected List<Data> updateDataList(Data dataSet) {
        List<Data> dr = new ArrayList<Data>();
    	// An empty list is returned when the data set has no environment data.
    	Data gcData = dataSet.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
    	if (gcData != null) {
    		dr.add(gcData.getData(EnvironmentLabels.SECURITY_PROPERTIES));
    	}
    	return dr;
	}
	
	/**
	 * @return a new table copy action.
	 */
	protected TableCopyAction constructCopyAction() {
		// The cast relies on instantiateDisplayer returning a TableDisplayer subtype.
		return new TableCopyAction((TableDisplayer)displayer);
	}
}
