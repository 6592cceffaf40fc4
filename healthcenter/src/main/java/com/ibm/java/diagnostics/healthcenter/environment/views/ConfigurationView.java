/*
 * Shows the environment configuration information as a two-column tree table of property and
 * value, sorted by property in ascending order. updateDataList picks out the configuration subtree
 * from the environment data. The copy action works on the same tree-table displayer that
 * instantiateDisplayer creates.
 */
package com.ibm.java.diagnostics.healthcenter.environment.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTreeTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableTreeCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TreeTableDataRowLabelProvider;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.environment.parser.EnvironmentParser;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

public class ConfigurationView extends CompositeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.environment.views.ConfigurationView"; //$NON-NLS-1$
	
    @Override
	protected DataDisplayer instantiateDisplayer() {
		JFaceTreeTableDisplayer d = new JFaceTreeTableDisplayer();
        // Each label provider reads one cell of a row by index: 0 supplies the property column and
        // 1 the value column. Column names come from the parser's constants.
        d.addColumn(EnvironmentParser.PROPERTY, new TreeTableDataRowLabelProvider(0), null, SWT.LEFT, 20);
        d.addColumn(EnvironmentParser.VALUE, new TreeTableDataRowLabelProvider(1), null, SWT.LEFT, 60);
        d.setDefaultSortColumn(EnvironmentParser.PROPERTY, SWT.UP);
		return d;
	}

	protected List<Data> updateDataList(Data dataSet) {
        List<Data> dr = new ArrayList<Data>();
    	// When the data set has no environment data, the list stays empty, so the view gets
    	// nothing to display.
    	Data gcData = dataSet.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
    	if (gcData != null) {
    		dr.add(gcData.getData(EnvironmentLabels.CONFIGURATION_INFORMATION));
    	}
    	return dr;
	}

	@Override
	protected TreeCopyAction constructCopyAction() {
        // The cast relies on displayer being the JFaceTreeTableDisplayer built in
        // instantiateDisplayer; if that method returned another displayer type, this would throw
        // ClassCastException.
        return new TableTreeCopyAction((JFaceTreeTableDisplayer)displayer);
	}
}
