/*
 * One table row, readable whole as an Object array or by column index.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface TableDataRow {

	public Object[] getRowData();

	public Object get(int columnIndex);
}
