package com.ibm.java.diagnostics.idde.status;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.messages.MessageTypeJobs;

import org.eclipse.core.runtime.IStatus;

/**
 * A status object that represents the result of a NEBS operation.
 * The operation has defined what they want to be returned in the object,
 * and NEBS will generate the appropriate {@link org.eclipse.core.runtime.Status}
 * 
 *  
 */

public class OpResultStatus extends AsyncJobStatus {

	private final OpResult result;
	

	public OpResultStatus( OpResult result) {
		// The OK message is the default and is replaced only in the error branch below.
		super(IStatus.OK, MessageTypeJobs.ASYNC_JOB_OK.getMessage());
		// All successful result kinds are reported as INFO rather than OK; any other kind becomes
		// ERROR, with the operation's message or data as its text.
		switch( result.getResult() ) {
			case OK:
			case OK_WITHDATA:
			case OK_RESTORING_CONNECTION:
			case OK_NODATA:
				setSeverity(IStatus.INFO);
				break;
			default: 
				setSeverity(IStatus.ERROR);
				setMessage(result.getMessageOrData());
				break;
		}
		// The code is the enum ordinal, so reordering the result constants changes the codes seen
		// by clients.
		setCode(result.getResult().ordinal());
		this.result = result;

	}
	
	/**
	 * Get the {@link OpResult} returned from the Async server request.
	 * @return {@link OpResult}
	 */
	public OpResult getOpResult() {
		return result;
	}
}
