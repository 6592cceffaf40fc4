/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.osthread;

public interface IOSStackFrame {
	long getInstructionPointer();

	long getBasePointer();

	long getStackPointer();
}
