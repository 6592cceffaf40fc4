/*
 * Orders data points by their raw x value, lowest first; a pair where either element is not a data
 * point compares as equal.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;

import java.util.Comparator;

public class NetworkTimestampComparator implements Comparator<Object>{

	@Override
	public int compare(Object o1, Object o2) {
		if(o1 instanceof DataPointImpl && o2 instanceof DataPointImpl){
			DataPointImpl dp1 = (DataPointImpl) o1;
			DataPointImpl dp2 = (DataPointImpl) o2;
			
			double x1 = dp1.getRawX();
			double x2 = dp2.getRawX();
			// Comparing explicitly, instead of returning (int)(x1 - x2), keeps a gap such as 0.4
			// from truncating to 0 and making the two points look equal.
			if(x1 > x2){
				return 1;
			} else if (x1 < x2){
				return -1;
			} else {
				return 0;
			}
		}
		return 0;
	}
	
}
