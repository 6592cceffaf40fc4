/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.pointer;


public class VoidPointer extends AbstractPointer {
	public static final VoidPointer NULL = new VoidPointer(0);

	protected VoidPointer(long address) {
		super(address);
	}

	public static VoidPointer cast(long address) {
		return new VoidPointer(address);
	}

	public static VoidPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new VoidPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
