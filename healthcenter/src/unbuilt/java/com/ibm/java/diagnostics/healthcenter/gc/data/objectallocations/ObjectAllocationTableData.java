/*
 * A keyed table of object allocation rows. Its column titles come from ObjectAllocationTableRow,
 * and its localized labels and tooltips are loaded from Messages when the class is initialized.
 * Rows are stored under their call-site string, so getRow looks them up by call site despite its
 * parameter's name. getContents copies all rows into a typed array while holding the keyedData
 * lock.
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
		// The key is the row's request site, not a class name.
		super.addRow(row.getCallSite(), row);
	}

	/**
	 * The argument is matched against the call-site key used by addRow. If the lookup yields null
	 * or a row of another type, this traces the value at fine level and returns null.
	 */
	public ObjectAllocationTableRow getRow(String className) {
		TableDataRow row = super.get(className);
		if (row instanceof ObjectAllocationTableRow) {
			return (ObjectAllocationTableRow) row;
		} else {
			// shouldn't happen
			TRACE.fine("Unexpected row class: " + row); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public ObjectAllocationTableRow[] getContents() {
		// A zero-length array lets toArray allocate an array of the right runtime type and size,
		// which is why the cast succeeds.
		ObjectAllocationTableRow[] row_array = new ObjectAllocationTableRow[0];
		// Synchronizing on keyedData stops other code that locks the same map from changing it
		// while the values are copied.
		synchronized (keyedData) {
			return (ObjectAllocationTableRow[]) keyedData.values().toArray(row_array);
		}
	}
}
