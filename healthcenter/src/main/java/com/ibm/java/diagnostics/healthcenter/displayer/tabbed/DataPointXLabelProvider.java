package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The X value, with units, of the point in one cell of a two dimensional data row.
 */
public class DataPointXLabelProvider extends ColumnLabelProvider {
	private final int index;

	public DataPointXLabelProvider(int index) {
		this.index = index;
	}

	@Override
	public String getText(Object element) {
		// Uses the same cell lookup as the comparator, so sorting and display agree on which rows
		// are empty.
		DataPoint point = DataPointXComparator.point(element, index);
		// Rows with no point in this cell show an empty string.
		return point == null ? "" : point.formatXWithUnits(); //$NON-NLS-1$
	}
}
