/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.types;

/** An unsigned pointer-sized value read from the core. */
public class UDATA extends Number {
	private static final long serialVersionUID = 1L;
	private final long value;

	public UDATA(long value) {
		this.value = value;
	}

	public boolean lt(UDATA other) {
		return Long.compareUnsigned(value, other.value) < 0;
	}

	public UDATA sub(UDATA other) {
		return new UDATA(value - other.value);
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public String toString() {
		return Long.toUnsignedString(value);
	}
}
