/*
 * FileData that keeps the file name here and hands the event time to TimeDataImpl.
 */
package com.ibm.java.diagnostics.healthcenter.api.io.impl;

import com.ibm.java.diagnostics.healthcenter.api.impl.TimeDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.io.FileData;

public class FileDataImpl extends TimeDataImpl implements FileData {

	private final String fileName;

	/**
	 * The time is a double here, while TimeData exposes a long.
	 */
	public FileDataImpl(double eventTime, String fileName) {
		super(eventTime);
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
