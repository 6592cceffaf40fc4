/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node4.helpers;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.pointer.Address;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.ThreadLocalTopPointer;
import com.ibm.j9ddr.v8.Mem;


public class Isolate {
	/** The frame pointer of the last exit from JavaScript to C++. */
	public static Address c_entry_fp(ThreadLocalTopPointer top) throws CorruptDataException {
		return Address.cast(Mem.ptr(top.getAddress()));
	}
}
