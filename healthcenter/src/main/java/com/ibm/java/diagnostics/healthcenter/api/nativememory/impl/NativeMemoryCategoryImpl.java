/*
 * One node in a tree of native memory categories, holding deep and shallow allocation and byte
 * counts. Package code builds the tree after construction through addChildren and setParent. A
 * category's history is not stored here but fetched on demand, by label, from the owning
 * NativeMemoryDataImpl.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.healthcenter.api.nativememory.MemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryCategory;

import java.util.ArrayList;

public class NativeMemoryCategoryImpl implements NativeMemoryCategory {
	private String label;
	private long allocatedDeep;
	private long allocatedShallow;
	private long bytesDeep;
	private long bytesShallow;
	private ArrayList<NativeMemoryCategory> children;
	private NativeMemoryCategory parent;
	private NativeMemoryDataImpl nMD;
	
	NativeMemoryCategoryImpl(String label, long allocatedDeep, long allocatedShallow, long bytesDeep, long bytesShallow, NativeMemoryDataImpl nMD){
		this.label = label;
		this.allocatedDeep = allocatedDeep;
		this.allocatedShallow = allocatedShallow;
		this.bytesDeep = bytesDeep;
		this.bytesShallow = bytesShallow;
		this.nMD = nMD;
		
		// A new node starts with no children and no parent; a node never given a parent stays a
		// root.
		children = new ArrayList<NativeMemoryCategory>();
		parent = null;
	}
	
	@Override
	public long getAllocatedShallow() {
		return allocatedShallow;
	}

	@Override
	public long getBytesDeep() {
		return bytesDeep;
	}

	@Override
	public long getBytesShallow() {
		return bytesShallow;
	}

	@Override
	public long getAllocatedDeep() {
		return allocatedDeep;
	}

	@Override
	public NativeMemoryCategory[] getChildren() {
		// A new array is built on each call, so changing it leaves the child list untouched; it is
		// empty for a leaf.
		NativeMemoryCategory tempChildren[] = new NativeMemoryCategory[children.size()];
		return children.toArray(tempChildren);
	}

	@Override
	public String getName() {
		return label;
	}

	@Override
	public NativeMemoryCategory getParent() {
		return parent;
	}
	
	/**
	 * No duplicate check is made, so adding the same child twice lists it twice.
	 */
	void addChildren(NativeMemoryCategory newChild){
		this.children.add(newChild);
	}
	
	void setParent(NativeMemoryCategory parent){
		this.parent = parent;
	}
	
	@Override
	public MemoryData[] getMemoryBreakdownData(){
		// The lookup uses only the label, so categories with the same name receive the same data.
		return nMD.getMemoryData(label);
	}
	
}
