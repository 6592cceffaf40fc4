/*
 * Orders socket rows by socket name, which is the comment string of each NetworkDataPointImpl.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;

import java.util.Comparator;

/**
 * A comparator for comparing NetworkDataPointImpl objects based on their socket names
 */
public class NetworkSocketnameComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		
		if (o1 instanceof NetworkDataPointImpl && o2 instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp1 = (NetworkDataPointImpl) o1;
			NetworkDataPointImpl dp2 = (NetworkDataPointImpl) o2;

			String name1 = dp1.getComment();
			String name2 = dp2.getComment();

			// Case-sensitive String ordering, so "Z" sorts before "a".
			return name1.compareTo(name2);
			
		} else {
			// Elements of other types compare as equal.
			return 0;
		}
	}

}
