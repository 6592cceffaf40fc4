/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.pointer.generated.v8.internal;


public class JSObjectPointer extends HeapObjectPointer {
	public static final JSObjectPointer NULL = new JSObjectPointer(0);

	protected JSObjectPointer(long address) {
		super(address);
	}

	public static JSObjectPointer cast(long address) {
		return new JSObjectPointer(address);
	}

	public static JSObjectPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new JSObjectPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
