/*
 * Checked exception for Health Center connection failures; it only passes a message to its
 * superclass.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;

public class HealthCenterConnectionException extends JavaDiagnosticsException {

	public HealthCenterConnectionException(String message) {
		super(message);
	}

}
