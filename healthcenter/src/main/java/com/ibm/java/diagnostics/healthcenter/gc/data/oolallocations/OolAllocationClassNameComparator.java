/*
 * Orders out-of-line allocation data points by class name, comparing the strings lexicographically
 * through String.compareTo.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

public class OolAllocationClassNameComparator extends OolAllocationDataPointComparator {

	public int compare(OutOfLineAllocationDataPoint dp1, OutOfLineAllocationDataPoint dp2) {
		String name1 = dp1.getClassName();
		String name2 = dp2.getClassName();

		// The comparison is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
		// letters come first.
		return name1.compareTo(name2);
	}
}
