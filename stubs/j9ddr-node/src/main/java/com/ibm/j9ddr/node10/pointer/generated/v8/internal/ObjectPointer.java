/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer.generated.v8.internal;


public class ObjectPointer extends com.ibm.j9ddr.node10.pointer.ObjectPointer {
	public static final ObjectPointer NULL = new ObjectPointer(0);

	protected ObjectPointer(long address) {
		super(address);
	}

	public static ObjectPointer cast(long address) {
		return new ObjectPointer(address);
	}

	public static ObjectPointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new ObjectPointer(pointer == null ? 0 : pointer.getAddress());
	}

	public ObjectPointer READ_FIELD(int offset) throws com.ibm.j9ddr.CorruptDataException {
		return cast(field(offset));
	}
}
