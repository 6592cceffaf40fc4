/*
 * One file event: the base object holds its time, and this adds the file name and the event type
 * number passed in.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class FileInternalObject extends BaseInternalObject {

	private String fileName = null;
	/**
	 * Only the constructor sets it, with no check, so getType returns whatever number it was
	 * given.
	 */
	private int eventType = -1;

	/**
	 * @param eventType 0 for an open, 1 for a close
	 */
	public FileInternalObject(long eventTime, String fileName, int eventType) {
		super(eventTime);
		this.fileName = fileName;
		this.eventType = eventType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return eventType;
	}
}
