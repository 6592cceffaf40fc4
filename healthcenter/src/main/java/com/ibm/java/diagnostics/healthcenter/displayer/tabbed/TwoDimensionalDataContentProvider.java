package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.Viewer;

/**
 * Turns a list of <tt>TwoDimensionalData</tt> into table rows: one row per x value, holding a
 * point for the x column and then the point of each data set at that x (null where a set has
 * none).
 */
public class TwoDimensionalDataContentProvider extends TableContentProvider {

	private String[] xColumnHeadings = new String[0];
	private String[] yColumnHeadings = new String[0];

	@Override
	protected Object[] internalGetElements(Object input) {
		if (!(input instanceof List)) {
			return null;
		}
		List<?> list = (List<?>) input;
		// A TreeMap keyed on x returns rows in ascending x order. Points from different sets that
		// share an x value share one row.
		Map<Double, DataPoint[]> rows = new TreeMap<Double, DataPoint[]>();
		// Slot 0 holds the x point, so the first data set fills slot 1.
		int column = 1;
		for (Object o : list) {
			if (o instanceof TwoDimensionalData) {
				DataPoint[] points = ((TwoDimensionalData) o).getDataPoints();
				if (points != null) {
					for (DataPoint point : points) {
						DataPoint[] row = rows.get(point.getX());
						if (row == null) {
							// The row is sized from the whole list, so slots for entries that are
							// not TwoDimensionalData stay null.
							row = new DataPoint[list.size() + 1];
							row[0] = point;
							rows.put(point.getX(), row);
						}
						// Within one set, a later point with the same x replaces the earlier one.
						row[column] = point;
					}
				}
				column++;
			}
		}
		return rows.values().toArray();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		xColumnHeadings = new String[0];
		yColumnHeadings = new String[0];
		if (newInput instanceof List) {
			List<?> list = (List<?>) newInput;
			yColumnHeadings = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// Every element must be a TwoDimensionalData, and anything else throws here. The x
				// heading comes from the first element only.
				TwoDimensionalData data = (TwoDimensionalData) list.get(i);
				if (i == 0) {
					xColumnHeadings = new String[] { data.getXAxis().getLabel() };
				}
				yColumnHeadings[i] = data.getLabel();
			}
		}
	}

	public void dispose() {
		// nothing held
	}

	public String[] getXColumnHeadings() {
		return xColumnHeadings;
	}

	public String[] getYColumnHeadings() {
		return yColumnHeadings;
	}
}
