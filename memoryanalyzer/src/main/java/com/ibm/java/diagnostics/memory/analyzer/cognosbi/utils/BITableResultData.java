/*
 * One table row, copying the given cells so later changes to the caller's list don't reach it,
 * with cells read and replaced by zero-based column.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a BITableResult: the cell texts in column order.
 */
public class BITableResultData {
	private List<String> values;

	public BITableResultData(List<String> values) {
		this.values = new ArrayList<String>(values);
	}

	public String getValue(int col) {
		return values.get(col);
	}

	public void setValue(int col, String value) {
		// Replaces a cell only; a column outside 0 to size - 1 throws IndexOutOfBoundsException.
		values.set(col, value);
	}

	public int size() {
		return values.size();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
