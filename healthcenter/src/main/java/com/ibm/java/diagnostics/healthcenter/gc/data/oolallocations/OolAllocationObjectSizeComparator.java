package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

/**
 * Orders allocation rows by object size (the point's Y value).
 */
public class OolAllocationObjectSizeComparator extends OolAllocationDataPointComparator {

	/**
	 * Double.compare keeps the order total, so equal sizes compare as 0 and NaN sorts last.
	 */
	public int compare(OutOfLineAllocationDataPoint dp1, OutOfLineAllocationDataPoint dp2) {
		return Double.compare(dp1.getY(), dp2.getY());
	}
}
