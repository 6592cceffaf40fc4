/*
 * Holds one row of the GC sample table as a four-cell array in column order: count, percentage,
 * class name, total size. The typed getters read cells back through the index constants.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.sampling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;

public class GCSampleTableRow extends TableDataRowImpl {

	/**
	 * The titles must stay in the same order as the index constants and the constructor's array,
	 * because columns are matched by position.
	 */
	private static final String[] COLUMN_TITLES = { GCSampleTableData.COUNT_LABEL,
			GCSampleTableData.PERCENTAGE_LABEL, GCSampleTableData.CLASS_NAME_LABEL, GCSampleTableData.TOTAL_SIZE_LABEL };

	// Column Indexes
	public static final int COUNT_INDEX = 0;
	public static final int PERCENTAGE_INDEX = 1;
	public static final int CLASS_NAME_INDEX = 2;
	public static final int TOTAL_SIZE_INDEX = 3;


	public GCSampleTableRow(String className, int sampleCount, double percentage, double size) {
		// The primitives are autoboxed to Integer and Double here, and the getters' casts depend
		// on those exact types.
		super(new Object[] { sampleCount, percentage, className, size});
	}

	public double getpercentage() {
		return (Double) rowData[PERCENTAGE_INDEX];
	}


	public int getGetSampleCount() {
		return (Integer) rowData[COUNT_INDEX];
	}

	public String getClassName() {
		return (String) rowData[CLASS_NAME_INDEX];
	}
	
	public double getTotalSize() {
		return (Double) rowData[TOTAL_SIZE_INDEX];
	}


	public static String[] getColumnTitles() {
		return COLUMN_TITLES;
	}

}
