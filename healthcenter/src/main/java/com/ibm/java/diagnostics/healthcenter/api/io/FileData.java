package com.ibm.java.diagnostics.healthcenter.api.io;

import com.ibm.java.diagnostics.healthcenter.api.TimeData;

/**
 * A file opened or closed by the monitored JVM, and when.
 */
public interface FileData extends TimeData {

	/**
	 * The file's name as recorded with the event; the time comes from TimeData.
	 */
	public String getFileName();
}
