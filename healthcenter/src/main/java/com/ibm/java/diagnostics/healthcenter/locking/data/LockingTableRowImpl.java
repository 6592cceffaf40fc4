/*
 * Wraps a row array produced by MonitorData.toArray and reads each field by finding its column
 * title's position in MonitorData's column order. Count columns arrive as Double totals and are
 * rounded to int before being returned.
 */
package com.ibm.java.diagnostics.healthcenter.locking.data;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableRow;

import java.util.Arrays;
import java.util.List;

/**
 * Class to represent a row in the locking table.
 */

public class LockingTableRowImpl extends TableDataRowImpl implements LockingTableRow {
	/**
	 * Built once from a copy of MonitorData's titles; each indexOf lookup assumes rowData follows
	 * that same order.
	 */
	private static List<String> columnList = Arrays.asList(MonitorData.getColumnTitles());
	public LockingTableRowImpl(Object[] rowData) {
		super(rowData);
	}

	@Override
	public double getAverageHoldTime() {
		return (Double) rowData[columnList.indexOf(LockingLabels.AVERAGE_HOLD_TIME_LABEL)];
	}

	@Override
	public int getGetCount() {
		Double value = (Double) rowData[columnList.indexOf(LockingLabels.GETS_LABEL)];
		// Math.round gives the nearest whole number, e.g. 7.6 becomes 8, which is then narrowed to
		// int.
		return (int) Math.round(value);
	}

	@Override
	public String getMonitorName() {
		return (String) rowData[columnList.indexOf(LockingLabels.MONITOR_NAME_LABEL)];
	}

	@Override
	public int getNonRecursiveAttemptCount() {
		Double value = (Double) rowData[columnList.indexOf(LockingLabels.NONRECURSIVE_LABEL)];
		return (int) Math.round(value);
	}

	@Override
	public double getPercentMissed() {
		return (Double) rowData[columnList.indexOf(LockingLabels.PERCENT_MISS_LABEL)];
	}

	@Override
	public double getPercentUtilisation() {
		return (Double) rowData[columnList.indexOf(LockingLabels.PERCENT_UTIL_LABEL)];
	}

	@Override
	public int getSlowCount() {
		Double value = (Double) rowData[columnList.indexOf(LockingLabels.SLOW_LABEL)];
		return (int) Math.round(value);
	}
}
