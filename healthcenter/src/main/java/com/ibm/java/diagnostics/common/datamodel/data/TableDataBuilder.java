/*
 * Mutable TableData: rows are added as Object arrays and removed by a String key.
 */
package com.ibm.java.diagnostics.common.datamodel.data;

public interface TableDataBuilder extends TableData, DataBuilder {

	public void addRow(Object[] values);

	public void removeRow(String key);

	public TableDataRow[] getContents();

	public TableDataRow get(String rowHeader);

	public int size();
}
