/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.corereaders.memory;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;

import java.util.Collection;
import java.util.Properties;

/** A process of a core: its memory (read little-endian), threads and symbols. */
public interface IProcess {
	IAddressSpace getAddressSpace();

	int bytesPerPointer();

	long getProcessId() throws CorruptDataException;

	Collection<? extends IOSThread> getThreads() throws CorruptDataException;

	Collection<? extends IMemoryRange> getMemoryRanges();

	long getPointerAt(long address) throws MemoryFault;

	long getLongAt(long address) throws MemoryFault;

	int getIntAt(long address) throws MemoryFault;

	short getShortAt(long address) throws MemoryFault;

	byte getByteAt(long address) throws MemoryFault;

	/** @return the name of the symbol at or below the address, or null if there is none */
	String getProcedureNameForAddress(long address) throws CorruptDataException;

	/** @return the core's facts (its property lines), e.g. node.version */
	Properties getProperties();
}
