/*
 * Holds one native memory category's figures at an event time: a label, a parent name, and
 * allocated and byte counts in deep and shallow forms. The counts are stored exactly as passed,
 * and no relation between the deep and shallow values is checked or derived.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class NativeMemoryCategoryInternalObject extends BaseInternalObject {

	private long allocatedDeep;
	private long allocatedShallow;
	private long bytesDeep;
	private long bytesShallow;
	private String label;
	private String parent;

	public NativeMemoryCategoryInternalObject(long eventTime, String label,
			long allocatedDeep, long allocatedShallow, long bytesDeep, long bytesShallow, String parent) {
		super(eventTime);
		this.label = label;
		this.allocatedDeep=allocatedDeep;
		this.allocatedShallow=allocatedShallow;
		this.bytesDeep=bytesDeep;
		this.bytesShallow=bytesShallow;
		this.parent = parent;
	}
	
	
	public long getAllocatedShallow() {
		return allocatedShallow;
	}


	public long getBytesDeep() {
		return bytesDeep;
	}


	public long getBytesShallow() {
		return bytesShallow;
	}


	public long getAllocatedDeep() {
		return allocatedDeep;
	}

	
	/**
	 * The category name is the label passed to the constructor.
	 */
	public String getName(){
		return label;
	}
	
	public String getParent(){
		return parent;
	}


	/**
	 * Package-private, so only code in this package can point a category at another parent after
	 * construction.
	 */
	void setParent(String parent2) {
		this.parent= parent2;
	}

}
