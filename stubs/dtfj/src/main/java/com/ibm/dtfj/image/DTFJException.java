/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

public class DTFJException extends Exception {
	private static final long serialVersionUID = 1L;

	public DTFJException() {
	}

	public DTFJException(String message) {
		super(message);
	}
}
