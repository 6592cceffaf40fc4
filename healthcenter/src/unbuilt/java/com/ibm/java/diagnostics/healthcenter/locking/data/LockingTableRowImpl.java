/*
 * Reads one monitor's row of lock statistics, laid out as MonitorData.toArray builds it. Each
 * getter finds its cell by the position of its column title in MonitorData's column list. Counts
 * are stored as Doubles and rounded to int, while ratios and times come back as doubles and the
 * monitor name as a String.
 */
package com.ibm.java.diagnostics.healthcenter.locking.data;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingLabels;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableRow;

import java.util.Arrays;
import java.util.List;

public class LockingTableRowImpl extends TableDataRowImpl implements LockingTableRow {
	
	/**
	 * Built once from a copy of MonitorData's titles; its order must match the layout of every row
	 * array passed to the constructor.
	 */
	private static List<String> columnList = Arrays.asList(MonitorData.getColumnTitles());
	
	public LockingTableRowImpl(Object[] rowData) {
		super(rowData);
	}

	public double getAverageHoldTime() {
		return ((Double)rowData[columnList.indexOf(LockingLabels.AVERAGE_HOLD_TIME_LABEL)]).doubleValue();
	}

	/**
	 * Rounds to the nearest whole number, e.g. 12.6 gives 13; Math.round yields a long that is
	 * then narrowed to int.
	 */
	public int getGetCount() {
		Double value = (Double)rowData[columnList.indexOf(LockingLabels.GETS_LABEL)];
		return (int) Math.round(value.doubleValue());
	}

	public String getMonitorName() {
		return (String)rowData[columnList.indexOf(LockingLabels.MONITOR_NAME_LABEL)];
	}

	public int getNonRecursiveAttemptCount() {
		Double value = (Double)rowData[columnList.indexOf(LockingLabels.NONRECURSIVE_LABEL)];
		return (int) Math.round(value.doubleValue());
	}

	public double getPercentMissed() {
		return ((Double)rowData[columnList.indexOf(LockingLabels.PERCENT_MISS_LABEL)]).doubleValue();
	}

	public double getPercentUtilisation() {
		return ((Double)rowData[columnList.indexOf(LockingLabels.PERCENT_UTIL_LABEL)]).doubleValue();
	}

	public int getSlowCount() {
		Double value = (Double)rowData[columnList.indexOf(LockingLabels.SLOW_LABEL)];
		return (int) Math.round(value.doubleValue());
	}
	

}
