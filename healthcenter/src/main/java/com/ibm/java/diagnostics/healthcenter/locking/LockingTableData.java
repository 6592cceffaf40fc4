package com.ibm.java.diagnostics.healthcenter.locking;

import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;

/**
 * The table of monitors of one locking report.
 */
public interface LockingTableData extends TableData {

	/**
	 * The table's rows, one LockingTableRow per monitor.
	 */
	public LockingTableRow[] getContents();

	public XDataAxis getXAxis();
}
