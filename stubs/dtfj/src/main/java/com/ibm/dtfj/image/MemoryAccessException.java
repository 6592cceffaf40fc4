/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

public class MemoryAccessException extends DTFJException {
	private static final long serialVersionUID = 1L;

	public MemoryAccessException() {
	}

	public MemoryAccessException(String message) {
		super(message);
	}
}
