/*
 * Sorts thread rows by the string form of their state, using case-sensitive String.compareTo; if
 * either object is not a ThreadDataPointImpl, the pair counts as equal.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.healthcenter.threads.ThreadDataPointImpl;

import java.util.Comparator;

public class ThreadStateComparator implements Comparator<Object>{

	public int compare(Object o1, Object o2) {
		if (o1 instanceof ThreadDataPointImpl && o2 instanceof ThreadDataPointImpl) {
			ThreadDataPointImpl dp1 = (ThreadDataPointImpl) o1;
			ThreadDataPointImpl dp2 = (ThreadDataPointImpl) o2;
			String state1 = dp1.getState().toString();
			String state2 = dp2.getState().toString();
			return state1.compareTo(state2);
		} else {
			return 0;
		}
	}
}
