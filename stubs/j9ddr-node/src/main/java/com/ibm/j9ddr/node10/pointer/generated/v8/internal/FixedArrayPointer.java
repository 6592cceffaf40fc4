/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;


public class FixedArrayPointer extends FixedArrayBasePointer {
	public static final FixedArrayPointer NULL = new FixedArrayPointer(0);

	protected FixedArrayPointer(long address) {
		super(address);
	}

	public static FixedArrayPointer cast(long address) {
		return new FixedArrayPointer(address);
	}

	public static FixedArrayPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new FixedArrayPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
