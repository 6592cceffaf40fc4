/*
 * Orders data points by their comment text. Any pair where either object is not a DataPointImpl
 * compares as equal.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;

import java.util.Comparator;

public class MethodTraceNameComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		if(o1 instanceof DataPointImpl && o2 instanceof DataPointImpl){
			DataPointImpl dp1 = (DataPointImpl) o1;
			DataPointImpl dp2 = (DataPointImpl) o2;
			String name1 = dp1.getComment();
			String name2 = dp2.getComment();
			// String.compareTo compares UTF-16 code units, so the order is case-sensitive and "Z"
			// sorts before "a".
			return name1.compareTo(name2);
		}
		return 0;
	}
}
