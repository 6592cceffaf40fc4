/* Stand-in for the J9 DDR node.js support (not served by any registry): small integers and raw fields. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class Smis {
	protected Smis() {
	}

	/** The value of a small integer (upper 32 bits of the word). */
	public static int ToInt(V8Pointer p) {
		return (int) (p.getAddress() >> 32);
	}

	/** The word at a field of a heap object, as a pointer of the object's version. */
	public static <T extends V8Pointer> T READ_FIELD(V8Pointer p, long offset) throws CorruptDataException {
		return p.as(Kind.OBJECT, p.field(offset));
	}

	/** The small integer held at a field of a heap object. */
	public static long SMI_ACCESSORS(V8Pointer p, long offset) throws CorruptDataException {
		return p.field(offset) >> 32;
	}
}
