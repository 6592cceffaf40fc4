/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

import java.util.Iterator;

public interface ImageAddressSpace {
	String getID() throws DataUnavailable, CorruptDataException;

	ImageProcess getCurrentProcess();

	Iterator<?> getProcesses();

	Iterator<?> getImageSections();
}
