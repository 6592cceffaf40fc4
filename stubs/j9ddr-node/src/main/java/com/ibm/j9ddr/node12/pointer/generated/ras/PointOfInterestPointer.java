/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.pointer.generated.ras;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.pointer.StructurePointer;
import com.ibm.j9ddr.node12.pointer.VoidPointer;
import com.ibm.j9ddr.v8.Mem;

public class PointOfInterestPointer extends VoidPointer {
	public static final PointOfInterestPointer NULL = new PointOfInterestPointer(0);

	protected PointOfInterestPointer(long address) {
		super(address);
	}

	public static PointOfInterestPointer cast(long address) {
		return new PointOfInterestPointer(address);
	}

	public static PointOfInterestPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new PointOfInterestPointer(pointer == null ? 0 : pointer.getAddress());
	}

	public VoidPointer ptr() throws CorruptDataException {
		return VoidPointer.cast(Mem.ptr(address + com.ibm.j9ddr.v8.Layout.PointOfInterest._ptrOffset_));
	}
}
