/*
 * One row of the locking table: a monitor's name with its average hold time, get, slow and
 * non-recursive counts, and its miss and utilisation percentages.
 */
package com.ibm.java.diagnostics.healthcenter.locking;

import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;

public interface LockingTableRow extends TableDataRow {

	public double getAverageHoldTime();

	public double getPercentMissed();

	public int getGetCount();

	public int getSlowCount();

	public int getNonRecursiveAttemptCount();

	public double getPercentUtilisation();

	public String getMonitorName();
}
