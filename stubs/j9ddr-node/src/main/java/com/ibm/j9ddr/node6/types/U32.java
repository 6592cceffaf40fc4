/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.types;

/** An unsigned 32-bit value read from the core. */
public class U32 extends com.ibm.j9ddr.v8.Unsigned {
	private static final long serialVersionUID = 1L;

	public U32(long value) {
		super(value & 0xFFFFFFFFL);
	}
}
