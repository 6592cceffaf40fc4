/* Stand-in for the J9 DDR node.js support (not served by any registry): the base of every pointer class of
 * the four versions. Heap object pointers carry V8's tag (low bit 1); small integers (SMIs) have the low
 * bit 0 and their value in the upper 32 bits. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public abstract class V8Pointer {
	protected final long address;

	protected V8Pointer(long address) {
		this.address = address;
	}

	/** Makes a pointer of this version's class for the kind. */
	protected abstract V8Pointer make(Kind kind, long address);

	@SuppressWarnings("unchecked")
	public <T extends V8Pointer> T as(Kind kind, long address) {
		return (T) make(kind, address);
	}

	public long getAddress() {
		return address;
	}

	public long longValue() {
		return address;
	}

	public boolean isNull() {
		return address == 0;
	}

	public boolean notNull() {
		return address != 0;
	}

	public String getHexAddress() {
		return Mem.hex(address);
	}

	/** Reads a pointer at an offset from the (untagged) address. */
	public long getPointerAtOffset(long offset) throws CorruptDataException {
		return Mem.ptr(address + offset);
	}

	/** Reads the word of a tagged heap object's field. */
	public long field(long offset) throws CorruptDataException {
		return Mem.ptr(address - Layout.kHeapObjectTag + offset);
	}

	public int intField(long offset) throws CorruptDataException {
		return Mem.i32(address - Layout.kHeapObjectTag + offset);
	}

	public boolean equals(Object o) {
		return o instanceof V8Pointer && ((V8Pointer) o).address == address;
	}

	public int hashCode() {
		return Long.hashCode(address);
	}

	public String toString() {
		return getHexAddress();
	}
}
