package com.ibm.java.diagnostics.common.datamodel.data;

public interface TableDataRow {

	public Object[] getRowData();

	public Object get(int columnIndex);

	public String getCallSite();

	public String getTriggerID();

	public double getAverageHoldTime();

	public int getGetCount();

	public String getMonitorName();

	public int getNonRecursiveAttemptCount();

	public double getPercentMissed();

	public double getPercentUtilisation();

	public int getSlowCount();
}
