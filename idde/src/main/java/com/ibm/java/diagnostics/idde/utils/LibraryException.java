/*
 * A checked exception with the four usual Exception constructors: no arguments, a message, a
 * cause, or both.
 */
package com.ibm.java.diagnostics.idde.utils;

/**
 * A failure of the dictionary library.
 */
public class LibraryException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibraryException() {
		super();
	}

	public LibraryException(String msg) {
		super(msg);
	}

	public LibraryException(Throwable t) {
		super(t);
	}

	public LibraryException(String msg, Throwable t) {
		super(msg, t);
	}
}
