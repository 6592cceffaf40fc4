/*
 * A table row that keeps its own copy of the values. Equality and hash codes depend only on the
 * first value, which matches TableDataImpl keying its rows by their first value.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

public class TableDataRowImpl implements TableDataRow {

	protected final Object[] rowData;
	
  	public TableDataRowImpl(Object[] rowData) {
  		if (rowData != null){
  			this.rowData = new Object[rowData.length]; 
  			System.arraycopy(rowData, 0, this.rowData, 0, rowData.length);
  		} else {
  			this.rowData = null;
  		}
	}

	/**
	 * Returns a fresh copy on each call, so callers cannot change the stored row.
	 */
	@Override
	public Object[] getRowData() {
		if (this.rowData != null) {
			Object[] tempRowData = new Object[rowData.length];
			System.arraycopy(rowData, 0, tempRowData, 0, rowData.length);
			return tempRowData;
		} else 
			return null;
	}
	
	public boolean equals(Object o){
		if (this == o){
			return true;
		}
		
		if (o instanceof TableDataRow){
			TableDataRow otherRow = (TableDataRow) o;
		  	// Rows {"a", 1} and {"a", 2} are equal because only their first values are compared.
		  	// Rows of different lengths fall through to the identity check.
		  	if (rowData.length > 0 && rowData.length == otherRow.getRowData().length){
		  		return rowData[0].equals(otherRow.getRowData()[0]);
		  	}
		}
		return super.equals(o);
	}

	public int hashCode(){
	  	if (rowData.length > 0){
	  		return rowData[0].hashCode();
	  	} else {
	  		return 0;
	  	}
	}

	/**
	 * Copies the whole row before indexing it. An index outside the row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object get(int columnIndex) {
		return getRowData()[columnIndex];
	}
}
