package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Implementation class of a table whose rows are keyed by their first value.
 */
public class TableDataImpl extends DataImpl implements TableDataBuilder{
	private static final Logger TRACE = LogFactory.getTrace(TableDataImpl.class);
	protected Map<String, TableDataRow> keyedData;
	
	/**
	 * Column titles.
	 */
	protected String[] columnTitles;
	
	/**
	 * Constructor.
	 * 
	 * @param label
	 */
	public TableDataImpl(String label) {
		this(label, null);
	}
	
	public TableDataImpl(String label, String[] columnTitles) {
		super(label);
		// Rows are keyed by the text of their first value; a row whose key is already present
		// replaces the old row.
		keyedData = new ConcurrentHashMap<String, TableDataRow>();
		if (columnTitles != null){
			// A defensive copy is made, so later changes to the caller's array do not change the
			// titles.
			this.columnTitles = new String[columnTitles.length];
			System.arraycopy(columnTitles, 0, this.columnTitles, 0, columnTitles.length);
		}
	}

	public TableDataRow[] getContents() {
		TableDataRow[] row_array = new TableDataRow[0];
		// The map is concurrent anyway; the lock only makes this snapshot exclusive against the
		// locked put and remove.
		synchronized (keyedData) {
			row_array = keyedData.values().toArray(row_array);
		}
		return row_array;
	}
	
	public boolean isEmpty() {
		if (keyedData.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Add a row to the table.
	 * 
	 * @param values, the values to be added.
	 */
	public void addRow(Object[] values) {
		// An empty array is ignored. A null first value throws on toString.
		if (values.length > 0){
			final TableDataRowImpl row = new TableDataRowImpl(values);
			addRow(values[0].toString(), row);
		}
	}

	
	/**
	 * Add a row to the table.
	 * 
	 * @param key, the key for this object.
	 */
	protected void addRow(String key, TableDataRow row) {
		synchronized (keyedData) {
			keyedData.put(key, row);
		}
		notifyListeners();
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.TableData#getColumnTitles()
	 */
	public String[] getColumnTitles() {
		if (columnTitles != null) {
			String[] tempTitles = new String[columnTitles.length];
			System.arraycopy(columnTitles, 0, tempTitles, 0, columnTitles.length);
			return tempTitles;
		} else 
			return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.TableData#contains(java.lang.String)
	 */
	public boolean contains(String rowHeader) {
		return keyedData.containsKey(rowHeader);
	}


	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.TableData#get(java.lang.String)
	 */
	public TableDataRow get(String rowHeader) {
		return keyedData.get(rowHeader);
	}

	
	/**
	 * Remove a row from the table.
	 *
	 * @param key, the key for this object.
	 */
	public void removeRow(String key) {
		TableDataRow row;
		synchronized (keyedData) {
			row = keyedData.remove(key);
		}
		// Listeners are told only when a row was actually removed.
		if (row != null) {
			notifyListeners();
		}
	}

	public int size() {
		return keyedData.size();
	}
}
