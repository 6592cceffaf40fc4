/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.pointer.generated.ras;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.pointer.StructurePointer;
import com.ibm.j9ddr.node4.pointer.VoidPointer;
import com.ibm.j9ddr.v8.Mem;

public class POIListPointer extends StructurePointer {
	public static final POIListPointer NULL = new POIListPointer(0);

	protected POIListPointer(long address) {
		super(address);
	}

	public static POIListPointer cast(long address) {
		return new POIListPointer(address);
	}

	public static POIListPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new POIListPointer(pointer == null ? 0 : pointer.getAddress());
	}

	public POIListEntryPointer head() throws CorruptDataException {
		return POIListEntryPointer.cast(Mem.ptr(address));
	}

	public POIListEntryPointer tail() throws CorruptDataException {
		return POIListEntryPointer.cast(Mem.ptr(address + 8));
	}
}
