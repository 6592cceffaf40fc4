package com.ibm.java.diagnostics.healthcenter.api.io;

import com.ibm.java.diagnostics.healthcenter.api.io.impl.FileEventObject;

/**
 * Told of each file event of the monitored JVM.
 */
public interface FileEventListener {

	/**
	 * Called with each event, where type 0 is an open and type 1 is a close.
	 */
	public void fileEvent(FileEventObject event);
}
