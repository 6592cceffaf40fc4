/*
 * Sources a connection can use: JMX, plain file, zip file, raw export.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

public enum ConnectionType {
	JMX, FILE, ZIP_FILE, HEALTH_CENTER_RAW_EXPORT 
}
