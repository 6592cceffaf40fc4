/*
 * Sorter of longs, fed in counted chunks through buildLSDMap, read back sorted or unsorted.
 */
package com.ibm.java.diagnostics.data;

public interface Sort {
	public int getDataCount();
	public void execute();
	public long[] getSortedData();
	public long[] getUnsortedData();
	public void buildLSDMap(long[] values,int count);
}
