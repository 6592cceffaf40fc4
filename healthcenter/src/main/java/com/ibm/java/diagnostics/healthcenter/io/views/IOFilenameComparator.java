/*
 * Comparator that orders data points by their comment text, which holds the file name, using
 * String.compareTo.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;

import java.util.Comparator;

public class IOFilenameComparator implements Comparator<Object> {
	public IOFilenameComparator() {
		super();
	}

	public int compare(Object o1, Object o2) {
		if ((o1 instanceof DataPointImpl ) && (o2 instanceof DataPointImpl )) {
			
			DataPointImpl dp1 = (DataPointImpl)o1;
			DataPointImpl dp2 = (DataPointImpl)o2;
			
			String name1 = dp1.getComment();
			String name2 = dp2.getComment();
			
			return name1.compareTo(name2);
			
		}
		// Pairs where either side is not a data point compare as equal.
		return 0;
	}
}
