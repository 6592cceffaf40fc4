/*
 * Failure raised while probing or configuring an agent connection, carrying only a message string.
 */
package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;

public class HealthCenterConnectionException extends
		JavaDiagnosticsException {

	public HealthCenterConnectionException(String string) {
		super(string);
	}

}
