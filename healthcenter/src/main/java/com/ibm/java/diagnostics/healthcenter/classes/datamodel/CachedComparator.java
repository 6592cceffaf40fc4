package com.ibm.java.diagnostics.healthcenter.classes.datamodel;

import java.util.Comparator;

/**
 * Orders class loading rows by whether the class came from the shared class cache (not cached first).
 */
public class CachedComparator implements Comparator<Object> {

	/**
	 * Rows are compared only when both are ClassLoadingDataPointImpl; a mixed pair also returns 0.
	 */
	public int compare(Object o1, Object o2) {
		// rows of an unrecognised type are treated as equal
		if (o1 instanceof ClassLoadingDataPointImpl && o2 instanceof ClassLoadingDataPointImpl) {
			ClassLoadingDataPointImpl p1 = (ClassLoadingDataPointImpl) o1;
			ClassLoadingDataPointImpl p2 = (ClassLoadingDataPointImpl) o2;
			// Boolean.compare orders false before true, which puts rows not taken from the shared
			// cache first.
			return Boolean.compare(p1.getClassLoadingEvent().wasCachedInSharedClasses(), p2.getClassLoadingEvent().wasCachedInSharedClasses());
		}
		return 0;
	}
}
