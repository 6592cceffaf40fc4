/*
 * Read view of a table: rows as TableDataRow, column titles, row count, and lookup or membership
 * test by row header.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface TableData extends Data {

	public TableDataRow[] getContents();

	public String[] getColumnTitles();

	public boolean contains(String rowHeader);

	public TableDataRow get(String rowHeader);

	public int size();
}
