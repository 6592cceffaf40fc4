/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.ImageThread;

import java.util.Collections;
import java.util.Iterator;

public interface JavaThread {
	String getName() throws CorruptDataException;

	/** The java.lang.Thread object; a dump without thread objects has none. */
	default JavaObject getObject() throws CorruptDataException {
		throw new CorruptDataException("no thread object in this dump");
	}

	/** State bits (1 alive); a dump without thread states says alive. */
	default int getState() throws CorruptDataException {
		return 1;
	}

	default ImageThread getImageThread() throws CorruptDataException, DataUnavailable {
		throw new DataUnavailable("no native thread in this dump");
	}

	/** JavaStackFrame objects, top first; a dump without stacks has none. */
	default Iterator<?> getStackFrames() {
		return Collections.emptyIterator();
	}
}
