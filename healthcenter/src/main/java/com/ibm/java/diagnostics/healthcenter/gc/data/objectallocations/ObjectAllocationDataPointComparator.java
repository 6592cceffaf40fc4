/*
 * Adapts an untyped Comparator to allocation threshold data points. compare(Object, Object) checks
 * that both arguments are AllocationThresholdDataPointImpl, casts them, and passes them to the
 * abstract typed compare that subclasses supply.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;

import java.util.Comparator;

public abstract class ObjectAllocationDataPointComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		if (o1 instanceof AllocationThresholdDataPointImpl && o2 instanceof AllocationThresholdDataPointImpl) {

			AllocationThresholdDataPointImpl dp1 = (AllocationThresholdDataPointImpl) o1;
			AllocationThresholdDataPointImpl dp2 = (AllocationThresholdDataPointImpl) o2;
			
			return compare(dp1, dp2);
		}

		// If either object is not such a data point, including null, the pair counts as equal, so
		// mixed input never causes a ClassCastException here.
		return 0;
	}

	/*
	 * Implement this method to perform the comparison
	 */

	public abstract int compare(AllocationThresholdDataPointImpl dp1, AllocationThresholdDataPointImpl dp2);
}
