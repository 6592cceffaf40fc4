/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.pointer.generated.v8.internal;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.pointer.StructurePointer;
import com.ibm.j9ddr.v8.Mem;

public class HeapPointer extends StructurePointer {
	public static final HeapPointer NULL = new HeapPointer(0);

	protected HeapPointer(long address) {
		super(address);
	}

	public static HeapPointer cast(long address) {
		return new HeapPointer(address);
	}

	public static HeapPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new HeapPointer(pointer == null ? 0 : pointer.getAddress());
	}

	/**
	 * Fixed offsets; J9 DDR takes offsets from the core's structures.
	 */
	public IsolatePointer isolate_() throws CorruptDataException {
		return IsolatePointer.cast(Mem.ptr(address));
	}

	public com.ibm.j9ddr.node4.types.U32 gc_count_() throws CorruptDataException {
		return new com.ibm.j9ddr.node4.types.U32(Mem.i32(address + 8) & 0xFFFFFFFFL);
	}
}
