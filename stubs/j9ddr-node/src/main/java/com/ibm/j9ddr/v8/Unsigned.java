/* Stand-in for the J9 DDR node.js support (not served by any registry): the base of the unsigned value
 * types (U32, UDATA) of the four versions. */
package com.ibm.j9ddr.v8;

/** An unsigned value read from the core. */
public abstract class Unsigned extends Number {
	private static final long serialVersionUID = 1L;
	protected final long value;

	protected Unsigned(long value) {
		this.value = value;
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
