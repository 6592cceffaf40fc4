/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;


public class HeapObjectPointer extends ObjectPointer {
	public static final HeapObjectPointer NULL = new HeapObjectPointer(0);

	protected HeapObjectPointer(long address) {
		super(address);
	}

	public static HeapObjectPointer cast(long address) {
		return new HeapObjectPointer(address);
	}

	public static HeapObjectPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new HeapObjectPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
