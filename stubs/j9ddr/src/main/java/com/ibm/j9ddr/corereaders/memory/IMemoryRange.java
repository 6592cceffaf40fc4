/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.memory;

public interface IMemoryRange {
	long getBaseAddress();

	long getSize();

	boolean isExecutable();

	boolean contains(long address);
}
