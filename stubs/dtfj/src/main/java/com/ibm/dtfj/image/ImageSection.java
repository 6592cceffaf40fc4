/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

public interface ImageSection {
	String getName();

	ImagePointer getBaseAddress();

	long getSize();

	boolean isExecutable() throws DataUnavailable;

	boolean isReadOnly() throws DataUnavailable;

	boolean isShared() throws DataUnavailable;
}
