package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

/**
 * Used to indicated that a session could not be created.
 * Generally this is because an invalid artifact was supplied
 *
 */
public class SessionInitialisationException extends Exception {

	private static final long serialVersionUID = -2662148280607782453L;
	private final OpResult result;
	
	/**
	 * Nothing is passed to super, so getMessage() is null and details come only from getResult().
	 */
	public SessionInitialisationException(OpResult result) {
		this.result = result;
		
	}
	
	public OpResult getResult(){
		return result;
	}

}
