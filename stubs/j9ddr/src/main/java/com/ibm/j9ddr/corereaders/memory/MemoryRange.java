/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.memory;

/** A named range of addresses of an address space; its bytes, if the core holds them, start zeroed. */
public class MemoryRange implements IMemoryRange {
	private final IAddressSpace space;
	private final long base;
	private final long size;
	private final String name;
	private boolean executable;
	byte[] bytes;

	public MemoryRange(IAddressSpace space, long base, long size, String name) {
		this.space = space;
		this.base = base;
		this.size = size;
		this.name = name;
	}

	public IAddressSpace getAddressSpace() {
		return space;
	}

	public long getBaseAddress() {
		return base;
	}

	public long getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	public boolean isExecutable() {
		return executable;
	}

	void setExecutable(boolean executable) {
		this.executable = executable;
	}

	public boolean contains(long address) {
		return address - base >= 0 && address - base < size;
	}
}
