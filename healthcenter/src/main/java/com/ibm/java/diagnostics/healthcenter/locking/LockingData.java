package com.ibm.java.diagnostics.healthcenter.locking;

import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;

/**
 * The locking subsystem's data: the table of inflated monitors and the recommendations.
 */
public interface LockingData {

	public LockingTableData getLockingTable();

	public Recommendations getRecommendations();
}
