/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node6.j9;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.node6.pointer.generated.J9RASPointer;
import com.ibm.j9ddr.v8.Mem;

import com.ibm.j9ddr.v8.Ras;

/** The process the pointers read and its J9RAS structure. */
public class DataType {
	public static IProcess getProcess() throws CorruptDataException {
		return Mem.process();
	}

	public static J9RASPointer getJ9RASPointer() throws CorruptDataException {
		return J9RASPointer.cast(Ras.find());
	}
}
