/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.pointer.generated.v8.internal;


public class ScriptPointer extends HeapObjectPointer {
	public static final ScriptPointer NULL = new ScriptPointer(0);

	protected ScriptPointer(long address) {
		super(address);
	}

	public static ScriptPointer cast(long address) {
		return new ScriptPointer(address);
	}

	public static ScriptPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new ScriptPointer(pointer == null ? 0 : pointer.getAddress());
	}
}
