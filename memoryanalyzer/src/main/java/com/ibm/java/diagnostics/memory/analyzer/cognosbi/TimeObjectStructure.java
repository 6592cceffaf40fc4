/*
 * Pairs a start time with an object address string, both held in public mutable fields.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

public class TimeObjectStructure {
	public long starttime = 0; 

	public String address;
	
	public TimeObjectStructure(long start_time2, String address2) {
		this.starttime = start_time2;
		this.address = address2;
	}

}
