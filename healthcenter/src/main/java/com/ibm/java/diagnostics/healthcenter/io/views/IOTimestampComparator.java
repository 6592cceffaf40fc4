/*
 * Comparator that orders data points by their raw x value, ascending, and treats pairs that are
 * not both data points as equal.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;

import java.util.Comparator;

public class IOTimestampComparator implements Comparator<Object> {
	public IOTimestampComparator() {
		super();
	}

	public int compare(Object o1, Object o2) {
		if ((o1 instanceof DataPointImpl ) && (o2 instanceof DataPointImpl )) {
			
			DataPointImpl dp1 = (DataPointImpl)o1;
			DataPointImpl dp2 = (DataPointImpl)o2;
			
			double x1 = dp1.getRawX();
			double x2 = dp2.getRawX();
				
			// Explicit comparisons avoid casting a double difference to int: for 0.5 and 0.2 the
			// difference of 0.3 would truncate to 0 and wrongly report the two as equal.
			if(x1 > x2) {
				return 1;
			} else if(x1 < x2) {
				return -1;
			} else {
				return 0;
			}
		}

		return 0;
	}
}
