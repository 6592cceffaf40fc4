package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableData;

import org.eclipse.jface.viewers.Viewer;

/**
 * Generic implementation of <tt>TableContentProvider</tt> which is to be used
 * to get the rows from a TableData object.
 */
public class TableDataContentProvider extends TableContentProvider {

	@Override
	public Object[] internalGetElements(Object input) {
		if (input instanceof TableData) {
			TableData tableData = (TableData) input;
			// Returns the TableData rows as the viewer's elements. Any other input becomes an
			// empty array through the base class.
			return tableData.getContents();
		}
		return null; // TableContentProvider turns null into an empty array
	}

	public void dispose() {
		//no-op
	}

	public void inputChanged(Viewer viewer, Object arg1, Object arg2) {
		//no-op
	}

}
