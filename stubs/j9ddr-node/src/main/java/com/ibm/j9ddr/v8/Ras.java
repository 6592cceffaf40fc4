/* Stand-in for the J9 DDR node.js support (not served by any registry): finds the J9RAS structure by its
 * eye catcher "J9VMRAS" (pointer-aligned) in the memory of the process. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IMemoryRange;
import com.ibm.j9ddr.corereaders.memory.IProcess;

public final class Ras {
	private static final long EYECATCHER = 0x005341524d56394aL; // "J9VMRAS\0" read little-endian

	private Ras() {
	}

	/** @return the address of the J9RAS structure, or 0 if the process has none */
	public static long find() throws CorruptDataException {
		IProcess process = Mem.process();
		for (IMemoryRange range : process.getMemoryRanges()) {
			long start = (range.getBaseAddress() + 7) & ~7L;
			for (long at = start; at + 8 <= range.getBaseAddress() + range.getSize(); at += 8) {
				if (process.getLongAt(at) == EYECATCHER) {
					return at;
				}
			}
		}
		return 0;
	}
}
