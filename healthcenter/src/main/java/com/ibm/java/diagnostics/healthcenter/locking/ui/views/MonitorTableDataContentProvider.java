package com.ibm.java.diagnostics.healthcenter.locking.ui.views;

import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableContentProvider;
import com.ibm.java.diagnostics.healthcenter.locking.data.MonitorTableData;

import org.eclipse.jface.viewers.Viewer;

/**
 * The rows of the monitor table: the monitors of a <tt>MonitorTableData</tt>.
 */
public class MonitorTableDataContentProvider extends TableContentProvider {

	@Override
	protected Object[] internalGetElements(Object input) {
		// Any other input, including null, gives null rather than an empty array.
		if (input instanceof MonitorTableData) {
			return ((MonitorTableData) input).getMonitors();
		}
		return null;
	}

	public void dispose() {
		// nothing held
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the monitors are read from the input each time
	}
}
