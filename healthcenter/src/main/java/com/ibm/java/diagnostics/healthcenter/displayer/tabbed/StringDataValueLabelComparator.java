/*
 * Orders two StringData elements by the String order of their values, and treats any pair where
 * either side is null or not StringData as equal.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.StringData;

import java.util.Comparator;

/**
 * Comparator used for comparing 2 StringData values in a column
 */
 class StringDataValueLabelComparator implements Comparator<Object> {
	@Override
	public int compare(Object element1, Object element2) {
		if(element1 != null && element1 instanceof StringData){
			if(element2 != null && element2 instanceof StringData){
				StringData data1 = (StringData)element1;
				StringData data2 = (StringData)element2;

				String val1 = data1.getValue();
				String val2 = data2.getValue();

				// Case-sensitive order: "Zeta" sorts before "alpha" because uppercase characters
				// have lower char values.
				return val1.compareTo(val2);
			}
		}
		return 0;
	} 
}
