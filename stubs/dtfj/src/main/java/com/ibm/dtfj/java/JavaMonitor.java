/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.java;

import com.ibm.dtfj.image.CorruptDataException;

import java.util.Iterator;

/** A monitor of the Java runtime: its owner and the threads waiting to enter it or for a notify. */
public interface JavaMonitor {
	JavaObject getObject();

	String getName() throws CorruptDataException;

	JavaThread getOwner() throws CorruptDataException;

	Iterator<?> getEnterWaiters();

	Iterator<?> getNotifyWaiters();
}
