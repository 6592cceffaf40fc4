/*
 * Exposes a connection's state as string data: whether it is alive or cancelled, its type, how
 * much data arrived and when, and a way to destroy it.
 */
package com.ibm.java.diagnostics.healthcenter.connection;

import com.ibm.java.diagnostics.common.datamodel.data.StringData;

import java.util.Date;

public interface ConnectionData extends StringData {

	
	public boolean isConnectionAlive();
	
	public boolean isCancelled();
	
	public ConnectionType getConnectionType();

	public long getAmountOfDataReceived();
	
	public String getDetails();

	public String formatAmountOfDataReceived();

	public Date getLastUpdated(); 

	public void destroyConnection();
	

}
