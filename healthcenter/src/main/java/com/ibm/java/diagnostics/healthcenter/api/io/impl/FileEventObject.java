package com.ibm.java.diagnostics.healthcenter.api.io.impl;

/**
 * A file opened (type 0) or closed (type 1) by the monitored process.
 */
public class FileEventObject {

	private long eventTime;
	private String fileName;
	private int type;

	/**
	 * No field is checked, so any type value and a null name are stored as given.
	 */
	public FileEventObject(long eventTime, String fileName, int type) {
		this.eventTime = eventTime;
		this.fileName = fileName;
		this.type = type;
	}

	public long getEventTime() {
		return eventTime;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}
}
