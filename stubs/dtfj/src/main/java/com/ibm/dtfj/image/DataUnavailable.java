/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

public class DataUnavailable extends DTFJException {
	private static final long serialVersionUID = 1L;

	public DataUnavailable() {
	}

	public DataUnavailable(String message) {
		super(message);
	}
}
