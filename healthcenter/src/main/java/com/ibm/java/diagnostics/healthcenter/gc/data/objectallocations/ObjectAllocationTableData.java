/*
 * Holds object allocation sample rows in a keyed table whose columns come from
 * ObjectAllocationTableRow's titles. Each row is stored under its call site string, so addRow and
 * getRow share that key. getContents copies every stored value into a typed array while holding
 * the lock on keyedData. The static strings are localized column labels and tooltips, looked up
 * once when the class is initialized.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.logging.Logger;

public class ObjectAllocationTableData extends TableDataImpl {

    public static final String COUNT_LABEL = Messages.getString("ObjectAllocationTableData.samples"); //$NON-NLS-1$
    public static final String TOTAL_COUNT_TOOLTIP = Messages.getString("ObjectAllocationTableData.sample.count.tooltip"); //$NON-NLS-1$
    public static final String PERCENTAGE_LABEL = Messages.getString("ObjectAllocationTableData.percentage"); //$NON-NLS-1$
    public static final String PERCENTAGE_GRAPH_LABEL = Messages.getString("ObjectAllocationTableData.percentage.graph"); //$NON-NLS-1$
    public static final String PERCENTAGE_TOOLTIP = Messages.getString("ObjectAllocationTableData.sample.percentage.tooltip"); //$NON-NLS-1$
    public static final String REQUEST_SITE_LABEL = Messages.getString("ObjectAllocationTableData.request.site"); //$NON-NLS-1$
    public static final String REQUEST_SITE_TOOLTIP = Messages.getString("ObjectAllocationTableData.request.site.tooltip"); //$NON-NLS-1$
    public static final String AVERAGE_SIZE_LABEL = Messages.getString("ObjectAllocationTableData.average.size"); //$NON-NLS-1$
    public static final String AVERAGE_SIZE_TOOLTIP = Messages.getString("ObjectAllocationTableData.average.size.tooltip"); //$NON-NLS-1$

    private static final Logger TRACE = LogFactory.getTrace(ObjectAllocationTableData.class);

	public ObjectAllocationTableData(String label) {
		super(label, ObjectAllocationTableRow.getColumnTitles());
	}

	public void addRow(ObjectAllocationTableRow row) {
		// getRow looks rows up by this same call site string, so callers must pass a call site
		// rather than any other identifier.
		super.addRow(row.getCallSite(), row);
	}

	public ObjectAllocationTableRow getRow(String className) {
		TableDataRow row = get(className);
		// Any stored value that is not an ObjectAllocationTableRow, null included, is traced at
		// fine level and returned to the caller as null.
		if (row instanceof ObjectAllocationTableRow) {
			return (ObjectAllocationTableRow) row;
		}
		TRACE.fine("Unexpected row class: " + row);
		return null;
	}

	@Override
	public ObjectAllocationTableRow[] getContents() {
		// The empty array only supplies the runtime type: toArray returns a new array of that
		// type, and it throws ArrayStoreException if any stored row is of another type.
		ObjectAllocationTableRow[] row_array = new ObjectAllocationTableRow[0];
		// Copying under the map's own monitor stops the snapshot from interleaving with other code
		// that locks keyedData.
		synchronized (keyedData) {	// TODO check this
		row_array = keyedData.values().toArray(row_array);
		}
		return row_array;
	}

}
