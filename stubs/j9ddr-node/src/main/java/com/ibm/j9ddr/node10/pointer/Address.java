/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer;


public class Address extends AbstractPointer {
	public static final Address NULL = new Address(0);

	public static Address cast(long address) {
		return new Address(address);
	}

	public static Address cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new Address(pointer == null ? 0 : pointer.getAddress());
	}

	public Address(long address) {
		super(address);
	}
}
