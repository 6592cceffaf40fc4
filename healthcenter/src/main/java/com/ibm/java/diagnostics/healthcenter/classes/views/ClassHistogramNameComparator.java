package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;

import java.util.Comparator;

/**
 * Orders rows by their comment text, which holds the class name, using String ordering, so it is
 * case-sensitive.
 */
public class ClassHistogramNameComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		//Objects of an unrecognised type are treated as equal
		int returnValue = 0;
		
		if (o1 instanceof DataPointImpl && o2 instanceof DataPointImpl) {
		
			//Both are DataPointImpl, so compare their comments (the class names)
			DataPointImpl p1 = (DataPointImpl)o1;
			DataPointImpl p2 = (DataPointImpl)o2;
			
			String s1 = p1.getComment();
			String s2 = p2.getComment();
			
			// A null comment on the first point throws NullPointerException.
			returnValue = s1.compareTo(s2);
			
		}
		
		return returnValue;
	}

}
