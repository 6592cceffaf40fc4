package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

/**
 * Orders allocation rows by allocation time (the point's X value).
 */
public class ObjectAllocationTimestampComparator extends ObjectAllocationDataPointComparator {

	/**
	 * Double.compare gives a total order: NaN sorts after every number and -0.0 before 0.0.
	 */
	public int compare(AllocationThresholdDataPointImpl dp1, AllocationThresholdDataPointImpl dp2) {
		return Double.compare(dp1.getX(), dp2.getX());
	}
}
