/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.pointer.StructurePointer;
import com.ibm.j9ddr.v8.Mem;

public class IsolatePointer extends StructurePointer {
	public static final IsolatePointer NULL = new IsolatePointer(0);

	protected IsolatePointer(long address) {
		super(address);
	}

	public static IsolatePointer cast(long address) {
		return new IsolatePointer(address);
	}

	public static IsolatePointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new IsolatePointer(pointer == null ? 0 : pointer.getAddress());
	}

	public HeapPointer heap_() throws CorruptDataException {
		return HeapPointer.cast(Mem.ptr(address));
	}

	public ThreadLocalTopPointer thread_local_top_() {
		return ThreadLocalTopPointer.cast(address + 8);
	}

	public MemoryAllocatorPointer memory_allocator_() throws CorruptDataException {
		return MemoryAllocatorPointer.cast(Mem.ptr(address + 24));
	}
}
