package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

import java.util.Comparator;

/**
 * Orders <tt>TableDataRow</tt>s by the cell in one column: numbers by value, anything else
 * by its text. Empty cells and elements that are not rows come first.
 */
public class TableDataRowComparator implements Comparator<Object> {
	private final int index;

	public TableDataRowComparator(int index) {
		this.index = index;
	}

	public int compare(Object o1, Object o2) {
		return compareCells(cell(o1), cell(o2));
	}

	private Object cell(Object element) {
		if (element instanceof TableDataRow) {
			Object[] row = ((TableDataRow) element).getRowData();
			if (row != null && index >= 0 && index < row.length) {
				return row[index];
			}
		}
		return null;
	}

	static int compareCells(Object c1, Object c2) {
		if (c1 == null || c2 == null) {
			// Nulls sort first. Null against a value gives 0 - 1 = -1, and two nulls are equal.
			return (c1 == null ? 0 : 1) - (c2 == null ? 0 : 1);
		}
		if (c1 instanceof Number && c2 instanceof Number) {
			// Double.compare orders NaN after every other number.
			return Double.compare(((Number) c1).doubleValue(), ((Number) c2).doubleValue());
		}
		// Other pairs, including a number against text, compare by their text ignoring case, so
		// "10" sorts before "9".
		return c1.toString().compareToIgnoreCase(c2.toString());
	}
}
