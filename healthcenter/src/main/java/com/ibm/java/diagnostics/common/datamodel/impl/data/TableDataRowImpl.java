package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

/**
 * A row of data meant to be combined together with other rows of data in a model designed to be displayed in a table.
 * 
 */

public class TableDataRowImpl implements TableDataRow {

	/**
	 * Null only when the row was constructed from a null array.
	 */
	protected final Object[] rowData;

	/**
	 * Constructor for TableDataRowImpl
	 * 
	 * @param rowData
	 *            Array of values of the row
	 */
	public TableDataRowImpl(Object[] rowData) {
		if (rowData != null) {
			// Copies the caller's array so that later changes to it do not alter this row.
			this.rowData = new Object[rowData.length];
			System.arraycopy(rowData, 0, this.rowData, 0, rowData.length);
		} else {
			this.rowData = null;
		}
	}

	/**
	 * Returns the cell values of this row
	 * 
	 * @return Array of objects of the row
	 */
	@Override
	public Object[] getRowData() {
		if (rowData != null) {
			Object[] tempRowData = new Object[rowData.length];
			System.arraycopy(rowData, 0, tempRowData, 0, rowData.length);
			return tempRowData;
		} else {
			return null;
		}
	}

	/**
	 * Extend equals so this row is equal to another of the same length if the first cell (the row key) of both are
	 * equal.
	 * 
	 * @return True if the rows are equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if (o instanceof TableDataRow) {
			TableDataRow otherRow = (TableDataRow) o;
			// Rows match on the first cell when both have the same non-zero length, e.g. {"a",1}
			// equals {"a",2} but not {"a",1,3}.
			if (rowData.length > 0 && rowData.length == otherRow.getRowData().length) {
				return rowData[0].equals(otherRow.getRowData()[0]);
			}
		}

		// Falls back to identity.
		return super.equals(o);
	}

	/**
	 * The hash code is that of the first cell of this row
	 * 
	 * @return Hash code of TableDataRow
	 */
	@Override
	public int hashCode() {
		if (rowData.length > 0) {
			// Uses only the first cell so that rows equal under equals() share a hash code.
			return rowData[0].hashCode();
		} else {
			return 0;
		}
	}

	/**
	 * Method which returns the specified cell in this row. Will allow access to individual cells without needing to
	 * call getRowData() each time
	 * 
	 * @param columnIndex index of the column to read
	 * @return Object in the specified column index of this row
	 */
	@Override
	public Object get(int columnIndex) {
		// Each call copies the whole row before reading the one cell.
		return getRowData()[columnIndex];
	}

}
