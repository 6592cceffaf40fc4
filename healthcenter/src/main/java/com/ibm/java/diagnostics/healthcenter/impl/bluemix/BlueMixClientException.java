/*
 * Checked exception carrying only a message, raised when a Bluemix port lookup fails.
 */
package com.ibm.java.diagnostics.healthcenter.impl.bluemix;

public class BlueMixClientException extends Exception {


	private static final long serialVersionUID = 1L;

	public BlueMixClientException(String string) {
		super(string);
	}

}
