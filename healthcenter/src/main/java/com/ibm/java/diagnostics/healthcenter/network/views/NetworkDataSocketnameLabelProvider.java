/*
 * Gives a table column the socket name of a NetworkDataPointImpl row, which is the data point's
 * comment string.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for displaying sockets' names
 */
public class NetworkDataSocketnameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			String socketName = dp.getComment();
			return socketName;
		}
		// Rows of any other type fall back to their own toString text.
		return element.toString();
	}

}
