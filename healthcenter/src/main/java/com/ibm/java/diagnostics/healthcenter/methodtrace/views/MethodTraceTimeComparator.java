/*
 * Orders table rows by the time value in one column, where each value is a string ending in a
 * three-character suffix. A null sorts first at each level: the row object, its data array and the
 * cell. Identical references compare equal. Non-TableDataRow objects, an index past the end of
 * either row and non-string cells also compare equal.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

import java.util.Comparator;

public class MethodTraceTimeComparator implements Comparator<Object> {
	/**
	 * Column position read from each row's data array, fixed when the comparator is built.
	 */
	private final int index;

	public MethodTraceTimeComparator(int index) {
		this.index = index;
	}

	@Override
	public int compare(Object e1, Object e2) {
		if (e1 == e2) {
			return 0;
		} else if (e1 == null) {
			return -1;
		} else if (e2 == null) {
			return 1;
		} else if (e1 instanceof TableDataRow && e2 instanceof TableDataRow) {
			Object[] row1 = ((TableDataRow) e1).getRowData();
			Object[] row2 = ((TableDataRow) e2).getRowData();
			if (row1 == row2) {
				return 0;
			} else if (row1 == null) {
				return -1;
			} else if (row2 == null) {
				return 1;
			} else if (index < row1.length && index < row2.length) {
				Object o1 = row1[index];
				Object o2 = row2[index];
				if (o1 == o2) {
					return 0;
				} else if (o1 == null) {
					return -1;
				} else if (o2 == null) {
					return 1;
				} else if (o1 instanceof String && o2 instanceof String) {
					//Chop off the three-character unit suffix
					String s1 = (String)o1;
					String s2 = (String)o2;
					// For example, "12.5abc" is cut to "12.5" and parses to 12.5. A string shorter
					// than three characters throws StringIndexOutOfBoundsException, and a prefix
					// that is not a number throws NumberFormatException.
					Double v1 = Double.parseDouble(s1.substring(0,s1.length()-3));
					Double v2 = Double.parseDouble(s2.substring(0,s2.length()-3));
					return v1.compareTo(v2);
				}
			}
		}
		return 0;
	}
}
