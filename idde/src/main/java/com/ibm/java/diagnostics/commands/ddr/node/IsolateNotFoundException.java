/*
 * Checked exception raised when the V8 isolate cannot be found; the constructors that take no
 * message use "Isolate not found".
 */
package com.ibm.java.diagnostics.commands.ddr.node;

public class IsolateNotFoundException extends Exception {

	private static final String DEFAULT_MSG = "Isolate not found";
	private static final long serialVersionUID = -2266853842682348423L;

	public IsolateNotFoundException() {
		super(DEFAULT_MSG);
	}

	public IsolateNotFoundException(String message) {
		super(message);
	}

	public IsolateNotFoundException(Throwable cause) {
		super(DEFAULT_MSG, cause);
	}

	public IsolateNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
