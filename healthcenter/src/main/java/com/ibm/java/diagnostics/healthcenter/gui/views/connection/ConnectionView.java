/*
 * Workbench view that hosts a ConnectionDisplayer and supplies it with the connection data taken
 * from the current data set. When a change shows the connection is no longer alive, it brings
 * itself to the front.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.connection;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ConnectionView extends CompositeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gui.views.connection.ConnectionView"; //$NON-NLS-1$

	@Override
	protected DataDisplayer instantiateDisplayer() {
		return new ConnectionDisplayer();
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		// The list holds at most one entry, and it is empty when the data set has no connection
		// data.
		List<Data> dataToDisplay = new ArrayList<>();
		// The data set may be the connection data itself
		if (dataSet instanceof ConnectionData) {
			dataToDisplay.add(dataSet);
		} else {
			Data connectionData = dataSet.getTopLevelData(JVMLabels.CONNECTION);
			if (connectionData != null) {
				// Registering on the nested connection data means changes to it notify this view
				// and not only the outer data set.
				connectionData.addDataListener(this);
				dataToDisplay.add(connectionData);
			}
		}
		return dataToDisplay;
	}

	@Override
	protected void internalDataChanged() {
		super.internalDataChanged();

		// Only the first ConnectionData entry is checked, because the loop breaks after it.
		for (Data data : dataToDisplay) {
			if (!(data instanceof ConnectionData))
				continue;

			// Bring this view to the front when the connection has died
			if (!((ConnectionData) data).isConnectionAlive()) {
				try {
					// The view ID here matches the ID constant, so the view that is shown is this
					// one.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.java.diagnostics.healthcenter.gui.views.connection.ConnectionView"); //$NON-NLS-1$
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}
			}
			break;
		}
	}
}
