/*
 * Holds garbage collection sample rows in a keyed table whose columns come from GCSampleTableRow's
 * titles. Rows are keyed by their class name, which is also the key getRow takes. getContents
 * copies all stored values into a typed array while holding the lock on keyedData. The static
 * strings are localized labels and tooltips, read once at class initialization.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.sampling;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public class GCSampleTableData extends TableDataImpl {

    public static final String COUNT_LABEL = Messages.getString("GCSampleTableData.samples"); //$NON-NLS-1$
    public static final String TOTAL_COUNT_TOOLTIP = Messages.getString("GCSampleTableData.sample.count.tooltip"); //$NON-NLS-1$
    public static final String PERCENTAGE_LABEL = Messages.getString("GCSampleTableData.percentage"); //$NON-NLS-1$
    public static final String PERCENTAGE_GRAPH_LABEL = Messages.getString("GCSampleTableData.percentage.graph"); //$NON-NLS-1$
    public static final String PERCENTAGE_TOOLTIP = Messages.getString("GCSampleTableData.sample.percentage.tooltip"); //$NON-NLS-1$
    public static final String CLASS_NAME_LABEL = Messages.getString("GCSampleTableData.class.name"); //$NON-NLS-1$
    public static final String CLASS_NAME_TOOLTIP = Messages.getString("GCSampleTableData.class.name.tooltip"); //$NON-NLS-1$
    public static final String TOTAL_SIZE_LABEL = Messages.getString("GCSampleTableData.total.bytes"); //$NON-NLS-1$
    public static final String TOTAL_SIZE_TOOLTIP = Messages.getString("GCSampleTableData.total.bytes.tooltip"); //$NON-NLS-1$
    private static final Logger TRACE = LogFactory.getTrace(GCSampleTableData.class);


	public GCSampleTableData(String label) {
		super(label, GCSampleTableRow.getColumnTitles());
	}

	public void addRow(GCSampleTableRow row) {
		super.addRow(row.getClassName(), row);
	}

	public GCSampleTableRow getRow(String className) {
		TableDataRow row = get(className);
		// A stored value of another row type, or null, is traced at fine level and returned as
		// null.
		if (row instanceof GCSampleTableRow) {
			return (GCSampleTableRow) row;
		}
		TRACE.fine("Unexpected row class: " + row);
		return null;
	}

	@Override
	public GCSampleTableRow[] getContents() {
		// Only the runtime type of this empty array matters: toArray allocates the result and
		// throws ArrayStoreException if any stored value is not a GCSampleTableRow.
		GCSampleTableRow[] row_array = new GCSampleTableRow[0];
		synchronized (keyedData) {
		row_array = keyedData.values().toArray(row_array);	
		}
		return row_array;
	}

}
