/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node10.pointer.StructurePointer;
import com.ibm.j9ddr.v8.Mem;

public class Handle__Hv8__Ainternal__AObject__IPointer extends StructurePointer {
	public static final Handle__Hv8__Ainternal__AObject__IPointer NULL = new Handle__Hv8__Ainternal__AObject__IPointer(0);

	protected Handle__Hv8__Ainternal__AObject__IPointer(long address) {
		super(address);
	}

	public static Handle__Hv8__Ainternal__AObject__IPointer cast(long address) {
		return new Handle__Hv8__Ainternal__AObject__IPointer(address);
	}

	public static Handle__Hv8__Ainternal__AObject__IPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new Handle__Hv8__Ainternal__AObject__IPointer(pointer == null ? 0 : pointer.getAddress());
	}

	/** The object in the slot the handle points at. */
	public ObjectPointer location_() throws CorruptDataException {
		return ObjectPointer.cast(Mem.ptr(Mem.ptr(address)));
	}
}
