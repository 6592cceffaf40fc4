/*
 * Shows whether a socket row is open or closed by mapping the data point's isClosed flag to the
 * CLOSED_STATE or OPEN_STATE label from NetworkLabels.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider used for showing socket states (open or closed)
 */
public class NetworkTableStateProvider extends ColumnLabelProvider {

	/**
	 * NetworkStateComparator sorts on the text returned here, so rows are ordered by these labels
	 * as strings.
	 */
	public String getText(Object element) {
		if (element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			if (dp.isClosed()){
				return NetworkLabels.CLOSED_STATE;
			} else {
				return NetworkLabels.OPEN_STATE;
			}
		}
		// Non-socket elements get an empty label.
		return ""; //$NON-NLS-1$
	}
}
