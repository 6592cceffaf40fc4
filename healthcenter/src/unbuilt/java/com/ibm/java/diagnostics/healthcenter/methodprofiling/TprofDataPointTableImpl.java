package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

/**
 * Table of sample counts keyed by timestamp.
 */
public class TprofDataPointTableImpl extends TableDataImpl implements TprofTable {

	public static final String COUNT_LABEL = Messages.getString("TprofDataPostProcessor.samples"); //$NON-NLS-1$
	public static final String COUNT_TOOLTIP = Messages.getString("TprofDataPointTableImpl.count.tooltip"); //$NON-NLS-1$
	public static final int TIMESTAMP_COLUMN = 0;
	public static final int COUNT_COLUMN = 1;
	public static final String TIMESTAMP_LABEL = Messages.getString("TprofDataPostProcessor.timestamp"); //$NON-NLS-1$
	public static final String TIMESTAMP_TOOLTIP = Messages.getString("TprofDataPointTableImpl.timestamp.tooltip"); //$NON-NLS-1$
	
	/**
	 * The column titles to use for the table.
	 */
	private static final String[] COLUMN_TITLES = new String[] {
			TIMESTAMP_LABEL, COUNT_LABEL
	};
	
	public TprofDataPointTableImpl(String label) {
		super(label, COLUMN_TITLES);
	}

	private static final Logger TRACE = LogFactory.getTrace(TprofDataPointTableImpl.class);
	
	/**
	 * @param timestamp the timestamp of the desired row
	 * @return the row containing data gathered at the specified timestamp,
	 * or {@code null} if none
	 */
	public TprofTableRow getRow(double timestamp){
		// Rows are found by String.valueOf(timestamp), so they must be added under that same text.
		// For example, 1.0 looks up "1.0", and a row added under "1" is not found.
		String tstamp = String.valueOf(timestamp);
		TableDataRow row =  get(tstamp);
		if (row instanceof TprofTableRow){
			return (TprofTableRow) row;
		} else {
			// Also reached when no row exists, in which case this logs "null".
			TRACE.fine("Unexpected row class: " + row); //$NON-NLS-1$
			return null;
		}
	}
	
	public void addRow(String timestamp, TprofDataPointTableRowImpl row){
		super.addRow(timestamp, row);
	}
	
	@Override
	public TprofTableRow[] getContents(){
		
		TprofTableRow[] row_array = new TprofTableRow[0];

		// The copy is made under the map's lock so the array is one consistent snapshot. Every
		// stored value must be a TprofTableRow, or storing it into the typed array throws
		// ArrayStoreException.
		synchronized (keyedData) {
			row_array = (TprofTableRow[]) keyedData.values().toArray(row_array);
		}	
		return row_array;
	}
	
	/**
	 * @return the column titles for the table
	 */
	public static String[] getFixedColumnTitles() {
		// Hands out a copy so callers cannot change the shared titles array.
		String[] titles = new String[COLUMN_TITLES.length];
		System.arraycopy(COLUMN_TITLES, 0, titles, 0, COLUMN_TITLES.length);
		return titles;
	}
	
}
