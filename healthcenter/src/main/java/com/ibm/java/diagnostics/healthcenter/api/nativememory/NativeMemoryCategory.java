/*
 * One node of a tree of native memory categories, giving its name, parent and children, shallow
 * and deep byte and allocation totals, and breakdown samples.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory;

public interface NativeMemoryCategory {

	public long getAllocatedShallow();

	public long getBytesDeep();

	public long getBytesShallow();

	public long getAllocatedDeep();

	public NativeMemoryCategory[] getChildren();

	public String getName();

	public NativeMemoryCategory getParent();

	public MemoryData[] getMemoryBreakdownData();
}
