/*
 * Makes each table row link to a heap object through a public getObjectId on the row's class,
 * called by reflection.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.mat.query.IContextObject;

/**
 * A table of row beans whose getObjectId() names the heap object each row links to.
 */
public class LinkableListResult<L> extends ListResultWithContext<L> {

	public LinkableListResult(Class<? extends L> clazz, List<L> subjects, String... columnNames) {
		super(clazz, subjects, columnNames);
	}

	@Override
	public IContextObject getContext(Object row) {
		try {
			// getMethod sees only public methods. A row with none falls back to the parent's
			// context.
			Method getter = row.getClass().getMethod("getObjectId");
			getter.setAccessible(true);
			// The getter must return a Number; any other reflective failure becomes an
			// IllegalStateException.
			final int objectId = ((Number) getter.invoke(row)).intValue();
			return new IContextObject() {
				public int getObjectId() {
					return objectId;
				}
			};
		} catch (NoSuchMethodException e) {
			return super.getContext(row);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
