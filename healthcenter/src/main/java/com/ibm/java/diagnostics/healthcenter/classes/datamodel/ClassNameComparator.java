package com.ibm.java.diagnostics.healthcenter.classes.datamodel;

import java.util.Comparator;

/**
 * Orders class loading rows by class name.
 */
public class ClassNameComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		// rows of an unrecognised type are treated as equal
		if (o1 instanceof ClassLoadingDataPointImpl && o2 instanceof ClassLoadingDataPointImpl) {
			ClassLoadingDataPointImpl p1 = (ClassLoadingDataPointImpl) o1;
			ClassLoadingDataPointImpl p2 = (ClassLoadingDataPointImpl) o2;
			// String.compareTo compares UTF-16 code units, so case matters: "Zeta" sorts before
			// "alpha". A null class name throws NullPointerException.
			return p1.getClassLoadingEvent().getClassName().compareTo(p2.getClassLoadingEvent().getClassName());
		}
		return 0;
	}
}
