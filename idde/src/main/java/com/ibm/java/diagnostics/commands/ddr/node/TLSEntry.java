/*
 * Immutable pair of a TLS sequence number and the value stored with it.
 */
package com.ibm.java.diagnostics.commands.ddr.node;

public class TLSEntry {
	
	public final long seq;
	public final long data;
	
	public TLSEntry(long seq, long data) {
		this.seq = seq;
		this.data = data;
	}
}
