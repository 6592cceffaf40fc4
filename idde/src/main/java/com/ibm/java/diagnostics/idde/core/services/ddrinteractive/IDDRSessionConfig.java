package com.ibm.java.diagnostics.idde.core.services.ddrinteractive;

import java.io.OutputStream;

/**
 * Interface for objects that configure and manage DDR sessions.
 * 
 * 
 */
public interface IDDRSessionConfig {
	/**
	 * Set the output stream which the from which the session can write trace data to.
	 * @param out
	 * The OutputStream to use for writing trace data.
	 *  If null is supplied then writing trace data is disabled.<br>
	 *  Otherwise the trace data will be written to the stream and the caller should 
	 *  handle the buffering of the stream as required via {@link java.io.BufferedOutputStream} 
	 */
	void setDebugConsole(OutputStream out);
	
	/**
	 * Cleanup any open sessions.
	 */
	void shutdown();
}
