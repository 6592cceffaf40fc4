/*
 * Extends the MAT list result so that rows which are themselves context objects serve as their own
 * context; other rows fall back to the parent's lookup.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import java.util.List;

import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.results.ListResult;

public class ListResultWithContext<L> extends ListResult {

	/**
	 * Derived from ListResult, allow the values to have contexts
	 */
	public ListResultWithContext(Class<? extends L> clazz, List<L> subjects, String... columnNames) {
		super(clazz, subjects, columnNames);
	}
	
	@Override
	public IContextObject getContext(Object row) {
		if (row instanceof IContextObject) {
			return (IContextObject) row;
		} else {
			return super.getContext(row);
		}
	}

}
