/*
 * Holds the locking subsystem's data and gives typed access to two of its children: the monitor
 * table and the recommendations. Each getter fetches the child by its label and returns it only
 * when it has the expected type. A child of any other type is logged as a warning, and the caller
 * gets null both then and when no child exists.
 */
package com.ibm.java.diagnostics.healthcenter.locking;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.locking.parser.LockingParser;

import java.util.logging.Logger;

public class LockingDataImpl extends SubsystemDataImpl implements LockingData {
	private final static Logger TRACE = LogFactory.getTrace(LockingDataImpl.class);
	public static final String DATA_LABEL = LockingLabels.LOCKING_SUBSYSTEM_DATA_LABEL;

	public LockingDataImpl() {
		super(DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.locking.ui.perspective.LockingPerspective");
	}
	
	public LockingTableData getLockingTable() {
		Data data = getData(LockingParser.JAVA_MONITORS_LABEL);
		if (data instanceof LockingTableData) {
			return (LockingTableData)data;
		}
		
		// Only a wrong type is logged; an absent table is a normal case and returns null quietly.
		if (data != null) {
			TRACE.warning(Messages.getString("LockingDataImpl.not.locking.table") + data.getClass()); //$NON-NLS-1$
		}
		return null;
	}

	public Recommendations getRecommendations() {
		Data data = getData(LockingLabels.RECOMMENDATION_LABEL);
		if (data instanceof Recommendations) {
			return (Recommendations)data;
		}
		if (data != null) {
			TRACE.warning(Messages.getString("LockingDataImpl.not.recommendations") + data.getClass()); //$NON-NLS-1$
		}
		return null;
	}

}
