/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.pointer.generated;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.pointer.StructurePointer;
import com.ibm.j9ddr.node12.pointer.VoidPointer;
import com.ibm.j9ddr.v8.Mem;

public class J9RASPointer extends StructurePointer {
	public static final J9RASPointer NULL = new J9RASPointer(0);

	protected J9RASPointer(long address) {
		super(address);
	}

	/**
	 * Zero gives a new object, unlike DDR's cast, which returns NULL.
	 */
	public static J9RASPointer cast(long address) {
		return new J9RASPointer(address);
	}

	public static J9RASPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new J9RASPointer(pointer == null ? 0 : pointer.getAddress());
	}

	/**
	 * The offset is fixed here; DDR takes it from the structure data.
	 */
	public VoidPointer poilist() throws CorruptDataException {
		return VoidPointer.cast(Mem.ptr(address + 8));
	}
}
