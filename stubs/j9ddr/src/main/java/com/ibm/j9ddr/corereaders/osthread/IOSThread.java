/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.osthread;

import com.ibm.j9ddr.CorruptDataException;

import java.util.Collection;
import java.util.List;

public interface IOSThread {
	long getThreadId() throws CorruptDataException;

	long getInstructionPointer();

	long getBasePointer();

	long getStackPointer();

	Collection<? extends IRegister> getRegisters();

	List<? extends IOSStackFrame> getStackFrames();
}
