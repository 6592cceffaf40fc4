/*
 * Finds thread-local storage (TLS) entries in a dumped process so that subclasses can locate the
 * V8 isolate. findTLS uses the first "fs_base" register it meets on any thread and reads the block
 * pointer stored at that address. findThreads instead scans every pointer-aligned address in
 * executable memory ranges for a candidate block. Both paths feed getTLSEntries, which checks the
 * block's layout and returns a TLSEntries iterator positioned at the first entry. Every failure
 * yields the shared EMPTY_LIST.
 */
package com.ibm.java.diagnostics.commands.ddr.node;

import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IMemoryRange;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.corereaders.osthread.IRegister;
import com.ibm.java.diagnostics.commands.ddr.BaseDDRCommand;
import com.ibm.java.diagnostics.core.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class BaseNodeCommand extends BaseDDRCommand {
	
	protected static Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.COMMANDS);

	/** The V8 isolate of the process, as the pointer class of the command's node version. */
	public abstract Object getIsolate() throws CorruptDataException, IsolateNotFoundException;
			
	/**
	 * Returns as soon as one fs_base register is found, even when validation gives an empty list,
	 * so other threads are not tried; faults while reading propagate to the caller.
	 */
	protected TLSEntries findTLS() throws Exception {
		IProcess proc = ctx.getLegacyContext().process;
		if (proc == null) {
			logger.warning("No process found");
			return TLSEntries.EMPTY_LIST;
		}
		
		for(IOSThread thread : proc.getThreads()) {
			for (IRegister register : thread.getRegisters()) {	
				if (register.getName().equals("fs_base")) {
					return validateRegister(proc, thread, register);
				}
			}
		}
		
		return TLSEntries.EMPTY_LIST;
	}
	
	protected TLSEntries findThreads() throws CorruptDataException {
		IProcess proc = ctx.getLegacyContext().process;
		
		long addr = 0;
		int ptrsize = proc.bytesPerPointer();
		
		// All thread ids are collected so that a candidate block may belong to any thread in the
		// dump.
		List<Long> threadIDs = new ArrayList<Long>();
		for(IOSThread thread : proc.getThreads()) {
			threadIDs.add(new Long(thread.getThreadId()));
		}
		
		// Scan executable memory for a block that points to itself two pointers in
		for(IMemoryRange range : proc.getMemoryRanges()) {
			if (!range.isExecutable()) continue;
			
			long base = range.getBaseAddress();
			
			for(long offset=0;offset < range.getSize(); offset+=ptrsize) {
				addr = (base > 0) ? (base + offset) : (base - offset);
				try {
					// A candidate must hold its own address two pointers in; on 64-bit, addr
					// 0x1000 is checked by reading 0x1010. Unreadable addresses raise MemoryFault
					// and are skipped so the scan goes on.
					long compareTo = proc.getPointerAt(addr+(2*ptrsize));
					if (compareTo != addr) {
						continue;
					}
					
					TLSEntries entries = getTLSEntries(proc, threadIDs, addr);
					if (entries.hasNext()) {
						return entries;
					}
					
				} catch (MemoryFault e) {
					// Do nothing
				}
			}
		}
		
		return TLSEntries.EMPTY_LIST;
	}
	
	private TLSEntries validateRegister(IProcess proc, IOSThread thread, IRegister register) throws Exception {
		// Only the thread that owns the register is accepted as the block's owner.
		long ptr = proc.getPointerAt(register.getValue().longValue());

		List<Long> threadIDs = new ArrayList<Long>();
		threadIDs.add(thread.getThreadId());
		
		TLSEntries entries = getTLSEntries(proc, threadIDs, ptr);
		return entries;
	}
	
	private TLSEntries getTLSEntries(IProcess proc, List<Long> threadIDs, long ptr) throws CorruptDataException {
		// Every read in the search stays within 1000 bytes of ptr.
		long cutout = 1000;
		
		long offset = proc.bytesPerPointer() * 2;
		long self = proc.getPointerAt(ptr + offset);
		if (self != ptr) {
			return TLSEntries.EMPTY_LIST;
		}
		
		boolean found = false;

		// The search starts after the self-pointer, at offset 24 on 64-bit.
		offset += proc.bytesPerPointer();
		
		while (!found && (offset < cutout)) {
			
			int value = 0;
			try {
				value = proc.getIntAt(ptr + offset);
			} catch (MemoryFault e) {
				return TLSEntries.EMPTY_LIST;
			}

			// The process id and thread id are read as 4-byte ints, so the search steps 4 bytes at
			// a time.
			if (value != proc.getProcessId()) {
				offset += 4;
				continue;
			}
			
			offset += 4;
			value = proc.getIntAt(ptr + offset);
			
			// The first process-id match decides the result: if the next int is not a known thread
			// id, the search stops rather than looking further.
			if (!threadIDs.contains(new Long(value))) {
				return TLSEntries.EMPTY_LIST;
			}
			
			offset += 4;
			long seq = 0;
			// Scans pointer-sized slots for the value 1, taken as the first entry's sequence
			// number.
			while (offset < cutout) {
		
				if (proc.bytesPerPointer() == 4) {
					seq = proc.getIntAt(ptr + offset);
				} else {
					seq = proc.getLongAt(ptr + offset);
				}

				if (seq == 1) break;
				offset += proc.bytesPerPointer();
			}
			
			if (seq != 1) {
				return TLSEntries.EMPTY_LIST;
			}

			// Cross-check: the slot 64 pointers past the 1 must hold that slot's own address; on
			// 64-bit, that is 512 bytes further on.
			long check = offset + (64 * proc.bytesPerPointer());
			long tlsStart = proc.getPointerAt(ptr + check);
			
			if (tlsStart == (ptr + offset)) {
				return new TLSEntries(proc, tlsStart);
			}
			
			return TLSEntries.EMPTY_LIST;
		}
		
		return TLSEntries.EMPTY_LIST;
	}

}
