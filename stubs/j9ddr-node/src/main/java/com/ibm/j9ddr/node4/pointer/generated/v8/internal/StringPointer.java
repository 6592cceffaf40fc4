/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.pointer.generated.v8.internal;


public class StringPointer extends HeapObjectPointer {
	public static final StringPointer NULL = new StringPointer(0);

	protected StringPointer(long address) {
		super(address);
	}

	public static StringPointer cast(long address) {
		return new StringPointer(address);
	}

	public static StringPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new StringPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
