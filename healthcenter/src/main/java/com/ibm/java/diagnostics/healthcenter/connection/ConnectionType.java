/*
 * Names the connection kinds reported by ConnectionData.getConnectionType.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

public enum ConnectionType {
	JMX, FILE, ZIP_FILE, HEALTH_CENTER_RAW_EXPORT, MQTT, BLUEMIX, INPROCESS
}
