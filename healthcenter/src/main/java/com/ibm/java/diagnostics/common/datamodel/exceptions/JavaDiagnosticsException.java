/*
 * Checked base exception for the diagnostics data model, built around either a cause exception or
 * a message.
 */
package com.ibm.java.diagnostics.common.datamodel.exceptions;

public class JavaDiagnosticsException extends Exception {

	private static final long serialVersionUID = -9067064951207898204L;

	public JavaDiagnosticsException(Exception e) {
		super(e);
	}

	public JavaDiagnosticsException(String string) {
		super(string);
	}
	
}
