/*
 * Represents one table row for a call site. The row stores sample count, percentage and call site
 * text in the parent's row array, at the fixed index constants. It also keeps the sampled stack it
 * came from, which supplies the trigger ID and the full stack.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;

public class StackTableRow extends TableDataRowImpl implements CallSiteProvider {
	
	private StackTraceDataPoint stackDataPoint;
	static final String[] COLUMN_TITLES = new String[]{StackTableData.COUNT_LABEL, StackTableData.PERCENTAGE_LABEL, StackTableData.CALL_SITE_LABEL};
	
	public static final int COUNT_INDEX = 0;
	public static final int PERCENTAGE_INDEX = 1;
	public static final int CALL_SITE_INDEX = 2;
	
	public StackTableRow(StackTraceDataPoint stackDataPoint,
			String callSite, int sampleCount, double percentage) {
		// Element order must match COLUMN_TITLES and the index constants. Autoboxing stores
		// Integer and Double values here, which the getters cast back.
		super(new Object[]{sampleCount,percentage,callSite});
		this.stackDataPoint = stackDataPoint;
	}

	public double getpercentage() {
		return (Double) rowData[PERCENTAGE_INDEX];
	}

	public int getGetSampleCount() {
		return (Integer) rowData[COUNT_INDEX];
	}
	
	/**
	 * The top of the call stack
	 * @return The call site
	 */
	public String getCallSite() {
		return (String) rowData[CALL_SITE_INDEX];
	}
	
	public String getTriggerID() {
		return stackDataPoint.getTriggerID();
	}

	/**
	 * The call stack sample this table row was derived from
	 * @return The full call stack
	 */
	public StackTraceDataPoint getStackTraceDataPoint() {
		return stackDataPoint;
	}
	
	/**
	 * Equality and hashing use only the parent's behaviour and ignore the linked stack sample.
	 */
	public boolean equals(Object o){
		return super.equals(o);
	}
	public int hashCode(){
		return super.hashCode();
	}
}
