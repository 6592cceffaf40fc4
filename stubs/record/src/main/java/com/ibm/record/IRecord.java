/*
 * Stand-in for the record framework's IRecord, which no registry serves: a record is a byte array
 * the record I/O library reads into and writes from.
 */
package com.ibm.record;

public interface IRecord {

	/** The bytes of the record. */
	byte[] getBytes();

	/** Replaces the bytes of the record. */
	void setBytes(byte[] bytes);

	/** The number of bytes of the record. */
	int getSize();
}
