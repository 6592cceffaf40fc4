/*
 * Orders profiling table rows by JIT hotness label, mapping each label to a rank from no-opt (0)
 * up to scorching (5) and comparing the ranks. If either object is not a profiling row, the pair
 * compares as equal.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableDataRowImpl;

import java.util.Comparator;

public class JITHotnessComparator implements Comparator<Object> {

	public int compare(Object object1, Object object2) {
		if (object1 instanceof ProfilingTableDataRowImpl && object2 instanceof ProfilingTableDataRowImpl) {
			ProfilingTableDataRowImpl dp1 = (ProfilingTableDataRowImpl) object1;
			ProfilingTableDataRowImpl dp2 = (ProfilingTableDataRowImpl) object2;
			String name1 = dp1.getHotness();
			String name2 = dp2.getHotness();
			return getNumber(name1).compareTo(getNumber(name2));
		} else {
			return 0;
		}
	}

    /**
     * Null and unrecognised labels both rank -1, so they sort before no-opt. Matching is
     * case-sensitive, so "Hot" also ranks -1.
     */
    private Integer getNumber(String label){
        if (label == null) return -1;
        if (label.equals("no-opt")) {
            return 0;
        }
        if (label.equals("cold")) {
            return 1;
        }
        if (label.equals("warm")) {
            return 2;
        }
        if (label.equals("hot")) {
            return 3;
        }
        if (label.equals("very-hot")) {
            return 4;
        }
        if (label.equals("scorching")) {
            return 5;
        }
        return -1;
    }

}
