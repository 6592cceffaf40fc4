package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Rows are keyed by a string, so adding a row whose key already exists replaces the earlier row
 * rather than adding a second one.
 */
public class TableDataImpl extends DataImpl implements TableDataBuilder {

	private static final Logger TRACE = LogFactory.getTrace(TableDataImpl.class);
	protected Map<String, TableDataRow> keyedData = new ConcurrentHashMap<String, TableDataRow>();
	protected String[] columnTitles;

	/**
	 * Create a TableDataImpl.
	 * 
	 * @param label The name or handle of the collection represented by this model
	 */
	public TableDataImpl(String label) {
		this(label, null);
	}

	/**
	 * Create a TableDataImpl.
	 * 
	 * @param label The name or handle of the collection represented by this model
	 * @param columnTitles Titles for the columns
	 */
	public TableDataImpl(String label, String[] columnTitles) {
		super(label);
		if (columnTitles != null) {
			// Copies the caller's array so that later changes to it do not alter this table's
			// titles.
			this.columnTitles = new String[columnTitles.length];
			System.arraycopy(columnTitles, 0, this.columnTitles, 0, columnTitles.length);
		}
	}

	/**
	 * Returns an array of data in this table group
	 * 
	 * @return Array of table data rows
	 */
	@Override
	public TableDataRow[] getContents() {
		TableDataRow[] row_array = new TableDataRow[0];

		// Takes the same lock as the add and remove paths, so the snapshot is never taken while
		// one of them is part way through.
		synchronized (keyedData) {
			row_array = keyedData.values().toArray(row_array);
		}

		return row_array;
	}

	/**
	 * Returns whether or not this table group contains any data
	 * 
	 * @return True if there is no data in this table group, false otherwise
	 */
	@Override
	public boolean isEmpty() {
		if (keyedData.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add a row to this table group
	 * 
	 * @param values Array of objects corresponding to columns values
	 */
	@Override
	public void addRow(Object[] values) {
		// An empty array adds nothing. The first cell must be non-null because its string form
		// becomes the key, e.g. {42, "x"} is stored under "42".
		if (values.length > 0) {
			TableDataRowImpl row = new TableDataRowImpl(values);
      addRow(values[0].toString(), row);
		}
	}

	/**
	 * Add a row to this table group
	 * 
	 * @param key key value for new row
	 * @param row Row to add
	 */
	protected void addRow(String key, TableDataRow row) {
		synchronized (keyedData) {
			keyedData.put(key, row);
		}
		// Listeners are told after the lock is released, and on every add, including one that only
		// replaces a row.
		notifyListeners();
	}
	
	/**
	 * Returns an array of the titles for the columns
	 * 
	 * @return Array of strings of the column titles
	 */
	@Override
	public String[] getColumnTitles() {
		if (columnTitles != null) {
			// Returns a copy so callers cannot change the stored titles. Returns null when no
			// titles were given.
			String[] tempTitles = new String[columnTitles.length];
			System.arraycopy(columnTitles, 0, tempTitles, 0, columnTitles.length);
			return tempTitles;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns whether this table group contains a row with this key value or not
	 * @return True if a row with this key value exists in this table group
	 */
	@Override
	public boolean contains(String rowHeader) {
		return keyedData.containsKey(rowHeader);
	}
	
	/**
	 * Returns the row which has this key value
	 * @return Table Data Row
	 */
	@Override
	public TableDataRow get(String rowHeader) {
		return keyedData.get(rowHeader);
	}
	
	/**
	 * Removes a row from the table
	 * @param key key value of the row to remove
	 */
	@Override
	public void removeRow(String key) {
		TableDataRow row;
		synchronized (keyedData) {
			row = keyedData.remove(key);
		}
		// Listeners are notified only when a row with that key actually existed.
		if (row != null) {
			notifyListeners();
		}
	}
	
	@Override
	public int size() {
		return keyedData.size();
	}
}
