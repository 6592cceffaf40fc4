/*
 * Adapts an untyped Comparator to out-of-line allocation data points. compare(Object, Object)
 * checks that both arguments are OutOfLineAllocationDataPoint, casts them, and delegates to the
 * abstract typed compare implemented by subclasses.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;

import java.util.Comparator;

public abstract class OolAllocationDataPointComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		if (o1 instanceof OutOfLineAllocationDataPoint && o2 instanceof OutOfLineAllocationDataPoint) {

			OutOfLineAllocationDataPoint dp1 = (OutOfLineAllocationDataPoint) o1;
			OutOfLineAllocationDataPoint dp2 = (OutOfLineAllocationDataPoint) o2;

			return compare(dp1, dp2);
		}

		// A pair that is not two data points, including a null on either side, returns 0 and so
		// compares as equal.
		return 0;
	}
	
	/*
	 * Implement this method to perform the comparison
	 */

	
	public abstract int compare(OutOfLineAllocationDataPoint dp1, OutOfLineAllocationDataPoint dp2);
}
