/*
 * One row of the object allocation table, implementing CallSiteProvider. The cells hold sample
 * count, percentage, request site and average size, and the total size is kept in a separate field
 * outside the displayed cells.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider;

public class ObjectAllocationTableRow extends TableDataRowImpl implements CallSiteProvider{

	private static final String[] COLUMN_TITLES = { ObjectAllocationTableData.COUNT_LABEL,
			ObjectAllocationTableData.PERCENTAGE_LABEL, ObjectAllocationTableData.REQUEST_SITE_LABEL, ObjectAllocationTableData.AVERAGE_SIZE_LABEL };

	// Column Indexes
	public static final int COUNT_INDEX = 0;
	public static final int PERCENTAGE_INDEX = 1;
	public static final int REQUEST_SITE_INDEX = 2;
	public static final int AVERAGE_SIZE_INDEX = 3;


	/**
	 * Holds the total size given to the constructor; the cells keep only the average.
	 */
	private double total = 0;


	public ObjectAllocationTableRow(String requestSite, int sampleCount, double percentage, double size) {
		// The average is size divided by sampleCount in double arithmetic. For 3 samples totalling
		// 300.0 bytes it is 100.0. A zero count gives Infinity, or NaN when size is also zero,
		// instead of throwing.
		super(new Object[] { sampleCount, percentage, requestSite, size/sampleCount});
		this.total = size;
	}

	public double getpercentage() {
		return (Double) rowData[PERCENTAGE_INDEX];
	}


	public int getCount() {
		return (Integer) rowData[COUNT_INDEX];
	}
	
	public double getAverageSize() {
		return (Double) rowData[AVERAGE_SIZE_INDEX];
	}
	
	public double getTotalSize() {
		return this.total;
	}


	public static String[] getColumnTitles() {
		return COLUMN_TITLES;
	}

	/**
	 * This value is also the key under which ObjectAllocationTableData stores the row.
	 */
	public String getCallSite() {
		return (String) rowData[REQUEST_SITE_INDEX];
	}

	/**
	 * Returns the same fixed identifier for every row.
	 */
	public String getTriggerID() {
		return "j9mm.234";
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
