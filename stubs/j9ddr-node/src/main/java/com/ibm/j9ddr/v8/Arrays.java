/* Stand-in for the J9 DDR node.js support (not served by any registry): fixed arrays. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class Arrays {
	protected Arrays() {
	}

	public static int length(V8Pointer array) throws CorruptDataException {
		return Smis.ToInt(Smis.READ_FIELD(array, Layout.kFixedArrayLengthOffset));
	}

	public static <T extends V8Pointer> T get(V8Pointer array, int index) throws CorruptDataException {
		if (index < 0 || index >= length(array)) {
			throw new CorruptDataException("Index " + index + " outside the array at " + array.getHexAddress());
		}
		return Smis.READ_FIELD(array, Layout.kFixedArrayHeaderSize + index * Layout.kPointerSize);
	}

	/** The length and one line per element (per byte of the data of an external byte array). */
	public static Strings.StringResult print(V8Pointer array) throws CorruptDataException {
		Strings.StringResult result = new Strings.StringResult();
		int length = length(array);
		if (Objects.isType(array, Layout.InstanceTypes.EXTERNAL_UINT8_ARRAY_TYPE)) {
			long data = array.field(Layout.kExternalArrayDataOffset);
			result.appendDataln("External array at " + array.getHexAddress() + ", length " + length + ", data at " + Mem.hex(data));
			for (int i = 0; i < length; i++) {
				result.appendDataln("[" + i + "] " + Mem.u8(data + i));
			}
			return result;
		}
		result.appendDataln("Fixed array at " + array.getHexAddress() + ", length " + length);
		for (int i = 0; i < length; i++) {
			V8Pointer element = get(array, i);
			result.appendDataln("[" + i + "] " + Objects.toString(element).getData());
		}
		return result;
	}
}
