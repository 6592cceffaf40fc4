package com.ibm.java.diagnostics.healthcenter.io;

/**
 * The file a traced thread is opening, between the open entry and exit trace points.
 */
public class ThreadState {

	/**
	 * Null until setFilename is called.
	 */
	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
