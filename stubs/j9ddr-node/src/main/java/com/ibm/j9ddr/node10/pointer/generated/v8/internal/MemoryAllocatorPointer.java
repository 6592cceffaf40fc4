/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.pointer.StructurePointer;
import com.ibm.j9ddr.node10.types.UDATA;
import com.ibm.j9ddr.v8.Mem;

public class MemoryAllocatorPointer extends StructurePointer {
	public static final MemoryAllocatorPointer NULL = new MemoryAllocatorPointer(0);

	protected MemoryAllocatorPointer(long address) {
		super(address);
	}

	public static MemoryAllocatorPointer cast(long address) {
		return new MemoryAllocatorPointer(address);
	}

	public static MemoryAllocatorPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new MemoryAllocatorPointer(pointer == null ? 0 : pointer.getAddress());
	}

	public UDATA capacity_() throws CorruptDataException {
		return new UDATA(Mem.ptr(address));
	}

	public UDATA size_() throws CorruptDataException {
		return new UDATA(Mem.ptr(address + 8));
	}
}
