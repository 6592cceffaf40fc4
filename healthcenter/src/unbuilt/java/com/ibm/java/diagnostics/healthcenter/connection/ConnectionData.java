/*
 * Read-only view of one connection: whether it is alive or cancelled, its kind, the amount of data
 * received, text details and the last update time.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

import com.ibm.java.diagnostics.common.datamodel.data.StringData;

import java.util.Date;

public interface ConnectionData extends StringData {

	void destroyConnection();

	boolean isConnectionAlive();

	boolean isCancelled();

	ConnectionType getConnectionType();

	long getAmountOfDataReceived();

	String getDetails();

	String formatAmountOfDataReceived();
	
	Date getLastUpdated();

}
