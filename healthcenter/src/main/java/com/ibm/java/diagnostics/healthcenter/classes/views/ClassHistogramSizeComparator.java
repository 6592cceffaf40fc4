/*
 * Orders class histogram points by size, smallest first, for sorting the size column.
 */
package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;

import java.util.Comparator;

public class ClassHistogramSizeComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {		
		// If either object is not a histogram point, the pair compares as equal, leaving their
		// relative order to the sort.
		int returnValue = 0;
		
		if (o1 instanceof ClassHistogramDataPointImpl && o2 instanceof ClassHistogramDataPointImpl) {
		
			//Both are ClassHistogramDataPointImpl, so compare their sizes
			ClassHistogramDataPointImpl p1 = (ClassHistogramDataPointImpl)o1;
			ClassHistogramDataPointImpl p2 = (ClassHistogramDataPointImpl)o2;
			
			Long l1 = new Long(p1.getSize());
			Long l2 = new Long(p2.getSize());
			
			// Long.compareTo returns only the sign, so it cannot overflow the way subtracting two
			// far-apart sizes could.
			returnValue = l1.compareTo(l2);
			
		}
		
		return returnValue;

	}

}
