package com.ibm.java.diagnostics.idde.system.spi;

import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;

/**
 * Told when a command run for a client has finished.
 */
public interface IJobListener {

	/**
	 * @param builder the command's output
	 * @param ex the failure, or null if the command completed
	 */
	public void finished(OutputBuilder builder, Exception ex);
}
