/*
 * Index over long values: bulkLoad fills it, and find gives an index for getValue; callers treat
 * -1 as not found.
 */
package com.ibm.java.diagnostics.data;

import java.io.Serializable;

public interface Tree extends Serializable {
	
	public int find(long searchFor);
	public long getValue(int valueIndex);
	public int getItemCount();
	public void bulkLoad(long[] value);
	
}
