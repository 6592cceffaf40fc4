/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

/** Stands in an iteration where an item could not be read. */
public interface CorruptData {
	ImagePointer getAddress();

	String toString();
}
