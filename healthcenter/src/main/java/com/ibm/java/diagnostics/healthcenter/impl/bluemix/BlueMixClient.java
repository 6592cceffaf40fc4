package com.ibm.java.diagnostics.healthcenter.impl.bluemix;

import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;

/**
 * Looks up the port of a Bluemix deployment. Not implemented yet, so every
 * lookup fails with a {@link BlueMixClientException}.
 */
public class BlueMixClient {
	
	public static int getBlueMixPort(ConnectionProperties connProps) throws BlueMixClientException{
		
		throw new BlueMixClientException("Not implemented"); //TODO: Implement this.
		
	}
	
}
