/* Stand-in for the J9 DDR node.js support (not served by any registry): the memory of the process that
 * the DDR context made or selected last reads. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.tools.ddrinteractive.Context;

public final class Mem {
	private Mem() {
	}

	private static Context versionRead;

	public static IProcess process() throws CorruptDataException {
		Context context = Context.current();
		if (context == null || context.process == null) {
			throw new CorruptDataException("No process is open");
		}
		if (context != versionRead) {
			versionRead = context;
			NodeVersion.read(context.process);
		}
		return context.process;
	}

	public static long ptr(long address) throws CorruptDataException {
		return process().getPointerAt(address);
	}

	public static int i32(long address) throws CorruptDataException {
		return process().getIntAt(address);
	}

	public static int u8(long address) throws CorruptDataException {
		return process().getByteAt(address) & 0xFF;
	}

	public static int u16(long address) throws CorruptDataException {
		return process().getShortAt(address) & 0xFFFF;
	}

	public static String hex(long address) {
		return String.format("0x%016x", address);
	}
}
