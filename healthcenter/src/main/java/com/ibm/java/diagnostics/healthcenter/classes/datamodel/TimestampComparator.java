package com.ibm.java.diagnostics.healthcenter.classes.datamodel;

import java.util.Comparator;

/**
 * Orders class loading rows by load time, ascending.
 */
public class TimestampComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		// rows of an unrecognised type are treated as equal
		if (o1 instanceof ClassLoadingDataPointImpl && o2 instanceof ClassLoadingDataPointImpl) {
			ClassLoadingDataPointImpl p1 = (ClassLoadingDataPointImpl) o1;
			ClassLoadingDataPointImpl p2 = (ClassLoadingDataPointImpl) o2;
			// Double.compare gives a total order: NaN sorts after every number and -0.0 before
			// 0.0.
			return Double.compare(p1.getX(), p2.getX());
		}
		return 0;
	}
}
