package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;

import java.util.Comparator;

/**
 * Orders two dimensional data rows by the X value of the point in one cell; empty cells first.
 */
public class DataPointXComparator implements Comparator<Object> {
	private final int index;

	public DataPointXComparator(int index) {
		this.index = index;
	}

	public int compare(Object o1, Object o2) {
		DataPoint p1 = point(o1, index);
		DataPoint p2 = point(o2, index);
		if (p1 == null || p2 == null) {
			// Gives -1 when only o1 lacks a point, 1 when only o2 lacks one, and 0 when both lack
			// one.
			return (p1 == null ? 0 : 1) - (p2 == null ? 0 : 1);
		}
		// Double.compare places NaN above every other value and orders -0.0 before 0.0.
		return Double.compare(p1.getX(), p2.getX());
	}

	/**
	 * Returns null unless row is an Object[] whose cell at index holds a DataPoint.
	 */
	static DataPoint point(Object row, int index) {
		if (row instanceof Object[] && index < ((Object[]) row).length
				&& ((Object[]) row)[index] instanceof DataPoint) {
			return (DataPoint) ((Object[]) row)[index];
		}
		return null;
	}
}
