/*
 * A keyed table of GC sample rows. Its column titles come from GCSampleTableRow, and its localized
 * labels and tooltips are loaded from Messages at class initialization. Rows are stored and looked
 * up by class name. getContents snapshots all rows into a GCSampleTableRow array while holding the
 * keyedData lock.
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
		// Each row is keyed by its class name, which getRow uses to find it again.
		super.addRow(row.getClassName(), row);
	}

	/**
	 * If the lookup yields null or a row that is not a GCSampleTableRow, this traces it at fine
	 * level and returns null.
	 */
	public GCSampleTableRow getRow(String className) {
		TableDataRow row = super.get(className);
		if (row instanceof GCSampleTableRow) {
			return (GCSampleTableRow) row;
		} else {
			// shouldn't happen
			TRACE.fine("Unexpected row class: " + row); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public GCSampleTableRow[] getContents() {
		// The empty array only supplies the runtime type; toArray allocates one of the right size,
		// so the cast to GCSampleTableRow[] holds.
		GCSampleTableRow[] row_array = new GCSampleTableRow[0];
		// The lock keeps code that synchronizes on keyedData from changing the map during the
		// copy.
		synchronized (keyedData) {
			return (GCSampleTableRow[]) keyedData.values().toArray(row_array);
		}
	}
}
