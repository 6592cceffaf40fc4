/*
 * Orders allocation threshold data points by their stack-top string, using String's lexicographic
 * compareTo.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

public class ObjectAllocationRequestLocationComparator extends ObjectAllocationDataPointComparator {

	public int compare(AllocationThresholdDataPointImpl dp1, AllocationThresholdDataPointImpl dp2) {
		String name1 = dp1.getStackTop();
		String name2 = dp2.getStackTop();

		// A null stack top on either point makes this throw NullPointerException.
		return name1.compareTo(name2);
	}
}
