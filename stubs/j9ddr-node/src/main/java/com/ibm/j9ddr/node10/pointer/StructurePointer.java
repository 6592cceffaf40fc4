/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.pointer;


public class StructurePointer extends AbstractPointer {
	public static final StructurePointer NULL = new StructurePointer(0);

	protected StructurePointer(long address) {
		super(address);
	}

	public static StructurePointer cast(long address) {
		return new StructurePointer(address);
	}

	public static StructurePointer cast(com.ibm.j9ddr.v8.V8Pointer pointer) {
		return new StructurePointer(pointer == null ? 0 : pointer.getAddress());
	}
}
