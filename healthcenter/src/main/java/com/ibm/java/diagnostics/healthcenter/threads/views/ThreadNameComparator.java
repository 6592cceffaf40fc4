/*
 * Sorts rows by their comment strings with case-sensitive String.compareTo; if either object is
 * not a DataPointImpl, the pair counts as equal.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;

import java.util.Comparator;

public class ThreadNameComparator implements Comparator<Object>{

	public int compare(Object o1, Object o2) {
		if (o1 instanceof DataPointImpl && o2 instanceof DataPointImpl) {
			DataPointImpl dp1 = (DataPointImpl) o1;
			DataPointImpl dp2 = (DataPointImpl) o2;
			String name1 = dp1.getComment();
			String name2 = dp2.getComment();
			return name1.compareTo(name2);
		} else {
			return 0;
		}
	}

}
