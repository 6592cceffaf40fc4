/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;


public class CodePointer extends HeapObjectPointer {
	public static final CodePointer NULL = new CodePointer(0);

	protected CodePointer(long address) {
		super(address);
	}

	public static CodePointer cast(long address) {
		return new CodePointer(address);
	}

	public static CodePointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new CodePointer(pointer == null ? 0 : pointer.getAddress());
	}
}
