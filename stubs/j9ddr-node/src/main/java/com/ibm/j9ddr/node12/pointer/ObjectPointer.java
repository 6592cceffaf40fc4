/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.pointer;


public class ObjectPointer extends AbstractPointer {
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

	/** The word at a field of this heap object. */
	public ObjectPointer READ_FIELD(int offset) throws com.ibm.j9ddr.CorruptDataException {
		return cast(field(offset));
	}

	public boolean IsJSFunction() throws com.ibm.j9ddr.CorruptDataException {
		return com.ibm.j9ddr.v8.Objects.IsJSFunction(this);
	}

	public boolean IsString() throws com.ibm.j9ddr.CorruptDataException {
		return com.ibm.j9ddr.v8.Objects.isString(this);
	}

	/** A string's text; the address of anything else. */
	public String toString() {
		return com.ibm.j9ddr.v8.Objects.text(this);
	}
}
