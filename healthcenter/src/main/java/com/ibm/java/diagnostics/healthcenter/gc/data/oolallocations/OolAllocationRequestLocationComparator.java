/*
 * Orders out-of-line allocation data points by their stack-top string, comparing lexicographically
 * with String.compareTo.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

public class OolAllocationRequestLocationComparator extends OolAllocationDataPointComparator {

	public int compare(OutOfLineAllocationDataPoint dp1, OutOfLineAllocationDataPoint dp2) {
		String name1 = dp1.getStackTop();
		String name2 = dp2.getStackTop();
		
		// If either stack top is null, this throws NullPointerException.
		return name1.compareTo(name2);
	}
}
