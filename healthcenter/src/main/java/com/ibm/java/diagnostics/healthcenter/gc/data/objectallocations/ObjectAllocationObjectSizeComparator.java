package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

/**
 * Orders allocation rows by object size (the point's Y value).
 */
public class ObjectAllocationObjectSizeComparator extends ObjectAllocationDataPointComparator {

	public int compare(AllocationThresholdDataPointImpl dp1, AllocationThresholdDataPointImpl dp2) {
		// Double.compare gives a total order even for NaN, which sorting relies on.
		return Double.compare(dp1.getY(), dp2.getY());
	}
}
