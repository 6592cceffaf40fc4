/* Stand-in for the J9 DDR node.js support (not served by any registry): maps. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

public class Maps {
	protected Maps() {
	}

	public static int elements_kind(V8Pointer map) throws CorruptDataException {
		return map.intField(Layout.Map.kElementsKindOffset);
	}
}
