/*
 * Immutable pairing of a numeric context ID with its descriptive text, exposed through
 * ISubContext.
 */
package com.ibm.java.diagnostics.utils;

public class SubContext implements ISubContext {

	private final int id;
	private final String info;

	public SubContext(int id, String info) {
		this.id = id;
		this.info = info;
	}

	public int getID() {
		return id;
	}

	public String getContextInfo() {
		return info;
	}
}
