/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import com.ibm.dtfj.image.CorruptDataException;

import java.util.Iterator;

public interface JavaRuntime {
	String getVersion() throws CorruptDataException;

	String getFullVersion() throws CorruptDataException;

	Iterator<?> getJavaClassLoaders();

	Iterator<?> getThreads();

	/** JavaMonitor objects; a dump without monitors has none. */
	default Iterator<?> getMonitors() {
		// Always empty in this stub, unlike DTFJ, which lists the dump's monitors.
		return java.util.Collections.emptyIterator();
	}

	Iterator<?> getHeaps();
}
