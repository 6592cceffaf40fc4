/*
 * Iterates TLS entries stored as pairs of pointer-sized slots, a sequence number followed by a
 * data value. One entry is read ahead: next returns the buffered entry and then reads the
 * following one. Iteration ends when the sequence number does not increase or memory faults. The
 * object is its own iterator, so it can be traversed only once.
 */
package com.ibm.java.diagnostics.commands.ddr.node;

import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.corereaders.memory.MemoryFault;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class TLSEntries implements Iterator<TLSEntry>, Iterable<TLSEntry> {
	
	private IProcess proc = null;
	private long addr = 0;
	
	private TLSEntry entry = null;
	private long lastSeq = 0;
	
	public TLSEntries(IProcess proc, long addr) {
		this.proc = proc;
		this.addr = addr;
		
		if (proc != null && addr != 0) {
			getNextEntry();
		}
	}
	
	@Override
	public boolean hasNext() {
		if (entry != null) {
			return true;
		}
		return false;
	}

	private void getNextEntry() {
		entry = null;
		
		try {
			// Entries are found by sequence number with a pair stride. lastSeq 0 reads addr
			// itself; after seq 1, a 64-bit dump reads addr+16, expecting seq 2.
			long offset = addr+(lastSeq * (proc.bytesPerPointer() * 2));
			
			long seq = 0;
			if (proc.bytesPerPointer() == 4) {
				seq = proc.getIntAt(offset);
			} else {
				seq = proc.getLongAt(offset);
			}	
			
			// A zero, repeated or smaller sequence number ends the iteration.
			if (seq > lastSeq) {
				offset += proc.bytesPerPointer();
				long data = proc.getPointerAt(offset);
				entry = new TLSEntry(seq, data);
				lastSeq = seq;
			}
			
		} catch (MemoryFault e) {
			entry = null;
		}		
	}
	
	@Override
	public TLSEntry next() {
		if (entry == null) {
			throw new NoSuchElementException();
		}
		TLSEntry t = entry;
		getNextEntry();
		return t;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	private static class EmptyList extends TLSEntries {
		public EmptyList() {
			super(null, 0);
		}
	}
	
	/**
	 * Built with a null process, so getNextEntry never runs and hasNext is always false.
	 */
	public static final TLSEntries EMPTY_LIST = new EmptyList();
	
	@Override
	public Iterator<TLSEntry> iterator() {
		return this;
	}	
}
