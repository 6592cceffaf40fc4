package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

/**
 * Orders allocation rows by allocation time (the point's X value).
 */
public class OolAllocationTimestampComparator extends OolAllocationDataPointComparator {

	/**
	 * Double.compare gives a total order: NaN sorts after every number and -0.0 before 0.0.
	 */
	public int compare(OutOfLineAllocationDataPoint dp1, OutOfLineAllocationDataPoint dp2) {
		return Double.compare(dp1.getX(), dp2.getX());
	}
}
