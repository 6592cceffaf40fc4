/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.pointer.generated.v8.internal;


public class JSFunctionPointer extends JSObjectPointer {
	public static final JSFunctionPointer NULL = new JSFunctionPointer(0);

	protected JSFunctionPointer(long address) {
		super(address);
	}

	public static JSFunctionPointer cast(long address) {
		return new JSFunctionPointer(address);
	}

	public static JSFunctionPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new JSFunctionPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
