/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.pointer.generated.v8.internal;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.pointer.StructurePointer;
import com.ibm.j9ddr.v8.Mem;

public class ThreadLocalTopPointer extends StructurePointer {
	public static final ThreadLocalTopPointer NULL = new ThreadLocalTopPointer(0);

	protected ThreadLocalTopPointer(long address) {
		super(address);
	}

	public static ThreadLocalTopPointer cast(long address) {
		return new ThreadLocalTopPointer(address);
	}

	public static ThreadLocalTopPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new ThreadLocalTopPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
