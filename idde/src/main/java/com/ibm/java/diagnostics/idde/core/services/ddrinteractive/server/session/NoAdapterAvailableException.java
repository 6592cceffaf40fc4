/*
 * A ServerException whose constructors forward a message, a cause or both unchanged.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

/**
 * Indicates that the server cannot handle services requests
 *
 */
public class NoAdapterAvailableException extends ServerException {
	private static final long serialVersionUID = 3234590110690191767L;

	public NoAdapterAvailableException(String message) {
		super(message);
	}

	public NoAdapterAvailableException(Throwable cause) {
		super(cause);
	}

	public NoAdapterAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Only the result's data is passed up as the message; the OpResult itself is not kept.
	 */
	public NoAdapterAvailableException(OpResult result){
		super(result.getData());
	}

}
