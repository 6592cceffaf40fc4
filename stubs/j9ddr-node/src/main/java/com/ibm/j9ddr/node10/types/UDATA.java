/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.types;

/** An unsigned pointer-sized value read from the core. */
public class UDATA extends com.ibm.j9ddr.v8.Unsigned {
	private static final long serialVersionUID = 1L;

	public UDATA(long value) {
		super(value);
	}

	public boolean lt(UDATA other) {
		return Long.compareUnsigned(value, other.value) < 0;
	}

	public UDATA sub(UDATA other) {
		return new UDATA(value - other.value);
	}
}
