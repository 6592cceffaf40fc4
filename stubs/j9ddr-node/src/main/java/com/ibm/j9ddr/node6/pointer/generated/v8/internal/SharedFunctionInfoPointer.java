/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.pointer.generated.v8.internal;


public class SharedFunctionInfoPointer extends HeapObjectPointer {
	public static final SharedFunctionInfoPointer NULL = new SharedFunctionInfoPointer(0);

	protected SharedFunctionInfoPointer(long address) {
		super(address);
	}

	public static SharedFunctionInfoPointer cast(long address) {
		return new SharedFunctionInfoPointer(address);
	}

	public static SharedFunctionInfoPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new SharedFunctionInfoPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
