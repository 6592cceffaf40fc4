package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;

import java.util.Comparator;

/**
 * Orders histogram rows by instance count, ascending.
 */
public class ClassHistogramCountComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		
		//Objects of an unrecognised type are treated as equal
		int returnValue = 0;
		
		// If either object is not a histogram point, the pair compares as equal, so mixed input
		// keeps its relative order in a stable sort.
		if (o1 instanceof ClassHistogramDataPointImpl && o2 instanceof ClassHistogramDataPointImpl) {
		
			//Both are ClassHistogramDataPointImpl, so compare their counts
			ClassHistogramDataPointImpl p1 = (ClassHistogramDataPointImpl)o1;
			ClassHistogramDataPointImpl p2 = (ClassHistogramDataPointImpl)o2;
			
			Long l1 = new Long(p1.getCount());
			Long l2 = new Long(p2.getCount());
			
			returnValue = l1.compareTo(l2);	
		}
			
		return returnValue;
	}

}
