/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.pointer.generated.ras;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.pointer.StructurePointer;
import com.ibm.j9ddr.node6.pointer.VoidPointer;
import com.ibm.j9ddr.v8.Mem;

public class POIListEntryPointer extends StructurePointer {
	public static final POIListEntryPointer NULL = new POIListEntryPointer(0);

	protected POIListEntryPointer(long address) {
		super(address);
	}

	public static POIListEntryPointer cast(long address) {
		return new POIListEntryPointer(address);
	}

	public static POIListEntryPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new POIListEntryPointer(pointer == null ? 0 : pointer.getAddress());
	}

	/**
	 * Fixed offsets; J9 DDR takes offsets from the core's structures.
	 */
	public POIListEntryPointer next() throws CorruptDataException {
		return POIListEntryPointer.cast(Mem.ptr(address));
	}

	public PointOfInterestPointer data() throws CorruptDataException {
		return PointOfInterestPointer.cast(Mem.ptr(address + 8));
	}
}
