package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter used to filter which socket rows are shown in the Sockets table. Only
 * socket data points that match the given filter string will be shown.
 */
public class NetworkTableFilter extends AbstractTableFilter {

	/**
	 * Keeps a socket row only when part of its name matches the filter pattern, using find rather
	 * than a full match.
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// Don't filter if the object is not displayable data
		if (!(element instanceof NetworkDataPointImpl)){
			// Rows that are not data points are always kept.
			return true;
		}

		NetworkDataPointImpl point = (NetworkDataPointImpl) element;

		if (matchPattern.matcher(point.getComment()).find()){
			return true;
		}
		return false;
	}
	
}
