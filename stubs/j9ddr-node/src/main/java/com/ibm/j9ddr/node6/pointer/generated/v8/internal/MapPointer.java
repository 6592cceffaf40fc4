/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.pointer.generated.v8.internal;


public class MapPointer extends HeapObjectPointer {
	public static final MapPointer NULL = new MapPointer(0);

	protected MapPointer(long address) {
		super(address);
	}

	public static MapPointer cast(long address) {
		return new MapPointer(address);
	}

	public static MapPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new MapPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
