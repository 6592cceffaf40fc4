package com.ibm.java.diagnostics.memory.analyzer.util;

import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.results.ListResult;

/**
 * One name and value row of a summary table. The value stays writable so a caller can extend
 * the row it added last.
 */
public class SimpleListItem {
	/**
	 * The getters below expose these fields as the name and value properties of a row.
	 */
	public String name;
	public String value;

	public SimpleListItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A two-column table (name, value) of the items, in list order.
	 */
	public static IResult createListResult(List<SimpleListItem> items) {
		return new ListResult(SimpleListItem.class, items, "name", "value");
	}
}
