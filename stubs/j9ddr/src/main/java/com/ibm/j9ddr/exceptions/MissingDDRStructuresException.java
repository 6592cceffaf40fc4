/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.exceptions;

public class MissingDDRStructuresException extends Exception {
	private static final long serialVersionUID = 1L;

	public MissingDDRStructuresException(String message) {
		super(message);
	}
}
