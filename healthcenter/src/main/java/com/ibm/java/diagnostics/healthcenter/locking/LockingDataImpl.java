package com.ibm.java.diagnostics.healthcenter.locking;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.parser.LockingParser;

import java.util.logging.Logger;

/**
 * Class to represent the locking data received from the locking source. It is an extension of
 * SubsystemData.
 * 
 * There is a specific getter provided in LockingData for the locking table. The locking table
 * consists of sums and averages on a per-monitor basis. For details on all of the fields contained
 * in a monitors row in the locking table there is a convenience getter in LockingTableRow.
 */
public class LockingDataImpl extends SubsystemDataImpl implements LockingData {
	private static final Logger TRACE = LogFactory.getTrace(LockingDataImpl.class);
	
	/**
	 * The label for the data
	 */
	public static final String DATA_LABEL = LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL;
	
	public LockingDataImpl() {
		super(DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.locking.ui.perspective.LockingPerspective"); //$NON-NLS-1$
	}

	@Override
	public LockingTableData getLockingTable() {
		// The table is stored under the parser's monitors label. Anything else stored under that
		// label is logged and treated as absent, so callers must handle null.
		Data data = getData(LockingParser.JAVA_MONITORS_LABEL);
		if (data instanceof LockingTableData) {
			return (LockingTableData) data;
		} else if (data != null) {
			TRACE.warning(Messages.getString("LockingDataImpl.not.locking.table") + data.getClass()); //$NON-NLS-1$
		}
		return null;
	}
	
	@Override
	public Recommendations getRecommendations() {
		// Like getLockingTable, this returns null both when no recommendations are stored and when
		// the stored entry has another type.
		Data data = getData(LockingLabels.RECOMMENDATION_LABEL);
		if (data instanceof Recommendations) {
			return (Recommendations) data;
		} else if (data != null) {
			TRACE.warning(Messages.getString("LockingDataImpl.not.recommendations") + data.getClass()); //$NON-NLS-1$
		}
		return null;
	}
}
