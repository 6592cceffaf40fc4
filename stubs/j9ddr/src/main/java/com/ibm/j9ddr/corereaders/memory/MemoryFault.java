/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.memory;

import com.ibm.j9ddr.CorruptDataException;

/** An address that the core holds no memory for. */
public class MemoryFault extends CorruptDataException {
	private static final long serialVersionUID = 1L;
	private final long address;

	public MemoryFault(long address) {
		super("Memory fault at 0x" + Long.toHexString(address));
		this.address = address;
	}

	public long getAddress() {
		return address;
	}
}
