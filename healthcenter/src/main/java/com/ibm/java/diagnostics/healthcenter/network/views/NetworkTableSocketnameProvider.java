/*
 * Gives the socket name column the comment string of a NetworkDataPointImpl row.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for displaying socket names
 */
public class NetworkTableSocketnameProvider extends ColumnLabelProvider {
	public String getText(Object element) {
		if (element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			return dp.getComment();
		}
		// Other elements get an empty cell instead of their toString text.
		return ""; //$NON-NLS-1$
	}
}
