/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.pointer.generated.v8.internal;


public class FixedArrayBasePointer extends HeapObjectPointer {
	public static final FixedArrayBasePointer NULL = new FixedArrayBasePointer(0);

	protected FixedArrayBasePointer(long address) {
		super(address);
	}

	public static FixedArrayBasePointer cast(long address) {
		return new FixedArrayBasePointer(address);
	}

	public static FixedArrayBasePointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new FixedArrayBasePointer(pointer == null ? 0 : pointer.getAddress());
	}
}
