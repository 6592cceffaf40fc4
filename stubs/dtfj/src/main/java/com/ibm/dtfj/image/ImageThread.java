/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

public interface ImageThread {
	String getID() throws CorruptDataException;

	Properties getProperties();

	/** ImageStackFrame objects, top first; a dump without native stacks has none. */
	default Iterator<?> getStackFrames() throws DataUnavailable {
		return Collections.emptyIterator();
	}
}
