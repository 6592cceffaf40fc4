/*
 * A LibraryException subtype whose four constructors pass an optional message and cause unchanged
 * to the matching superclass constructor.
 */
package com.ibm.java.diagnostics.idde.utils;

public class NoSuchDictionaryException extends LibraryException {
	private static final long serialVersionUID = 1566351446827881546L;

	public NoSuchDictionaryException() {
		super();
	}

	public NoSuchDictionaryException(String msg) {
		super(msg);
	}

	public NoSuchDictionaryException(Throwable t) {
		super(t);
	}

	public NoSuchDictionaryException(String msg, Throwable t) {
		super(msg, t);
	}
}
