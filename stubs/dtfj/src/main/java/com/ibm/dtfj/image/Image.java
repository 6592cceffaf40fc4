/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

import java.net.URI;
import java.util.Iterator;

public interface Image {
	Iterator<?> getAddressSpaces();

	String getHostName() throws DataUnavailable, CorruptDataException;

	String getSystemType() throws DataUnavailable, CorruptDataException;

	String getProcessorType() throws DataUnavailable, CorruptDataException;

	int getProcessorCount() throws DataUnavailable;

	long getInstalledMemory() throws DataUnavailable;

	URI getSource();

	void close();
}
