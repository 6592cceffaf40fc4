package com.ibm.java.diagnostics.idde.core.services.ddrinteractive;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

/**
 * Callback for receiving the outcome of each DDR command along with the command text that produced
 * it.
 */
public interface ICommandEvents {
	/**
	 * Process the result of an executed DDR command.
	 * 
	 * @param command
	 *            The executed command
	 * @param res
	 *            The result of execution
	 */
	public void processResult(String command, OpResult res);

}
