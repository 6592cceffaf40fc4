/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

/** A loaded executable or library of the process. */
public interface ImageModule {
	String getName() throws CorruptDataException;
}
