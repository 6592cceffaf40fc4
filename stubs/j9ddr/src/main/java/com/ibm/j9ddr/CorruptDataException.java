/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr;

/** Data read from a core cannot be what it claims to be. */
public class CorruptDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public CorruptDataException(String message) {
		super(message);
	}

	public CorruptDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
