/*
 * Represents one allocation call site as a table row, holding the sample count, its percentage,
 * the call site string and the average size per sample. These values sit in rowData in that column
 * order, while the total size is kept in a separate field. The column title array and the *_INDEX
 * constants must stay in the same order, because every getter reads rowData by those indices.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;
import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider;

public class ObjectAllocationTableRow extends TableDataRowImpl implements CallSiteProvider {

	private static final String[] COLUMN_TITLES = { ObjectAllocationTableData.COUNT_LABEL,
			ObjectAllocationTableData.PERCENTAGE_LABEL, ObjectAllocationTableData.REQUEST_SITE_LABEL,
			ObjectAllocationTableData.AVERAGE_SIZE_LABEL };

	/* column positions */
	public static final int COUNT_INDEX = 0;
	public static final int PERCENTAGE_INDEX = 1;
	public static final int REQUEST_SITE_INDEX = 2;
	public static final int AVERAGE_SIZE_INDEX = 3;

	private double total;
	
	/**
	 * @param requestSite
	 * @param sampleCount
	 * @param percentage
	 * @param size the total size; the average per sample is stored in the row
	 */
	public ObjectAllocationTableRow(String requestSite, int sampleCount, double percentage, double size) {
		// Autoboxing stores an Integer, two Doubles and the String, which matches the casts in the
		// getters. For example, a size of 1024.0 over 4 samples stores an average of 256.0, and 0
		// samples gives an infinite or NaN average.
		super(new Object[] { sampleCount, percentage, requestSite, size / sampleCount });
		// The undivided total is kept here because rowData holds only the average.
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
		return total;
	}

	/* (non-Javadoc) 
	 * @see com.ibm.java.diagnostics.healthcenter.stacks.CallSiteProvider#getCallSite()
	 */
	@Override
	public String getCallSite() {
		return (String)rowData[REQUEST_SITE_INDEX];
	}

	@Override
	public String getTriggerID() {
		return "j9mm.234";
	}
	
	 @Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl#hashCode()
	 */

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Returns the shared array itself, ordered to match the *_INDEX constants.
	 */
	public static String[] getColumnTitles() {
		return COLUMN_TITLES;
	}

}
