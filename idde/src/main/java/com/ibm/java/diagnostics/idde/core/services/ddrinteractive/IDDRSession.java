package com.ibm.java.diagnostics.idde.core.services.ddrinteractive;

import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;

import java.net.URL;

/**
 * Interface defining the the DTTP session APIs available in IDDE.
 * 
 * 
 */
public interface IDDRSession {
	/**
	 * Execute a command against the DDR service
	 * @param relativepath DDR command to execute - GET is assumed.
	 * @return The result of executing the command
	 */
	public OpResult rest(String relativepath);
	
	/**
	 * Execute a command against the DDR service
	 * @param relativepath DDR command to execute - GET is assumed.
	 * @return The result of executing the command
	 */
	public OpResult execute(String relativepath);
	
	/**
	 * Execute a DDR service command as long as the command supports the specified verb.
	 * @see {@link Request.Verb}
	 * @param relativepath DDR command to execute
	 * @return The result of executing the command
	 */
	public OpResult execute(Request.Verb verb, String relativepath);

	
	/**
	 * Close the indicated connection.
	 * NB the result of this is quite important to consumers of this api.
	 * If the OpResult of the call is an ERROR then something went wrong.
	 * An INFO code might mean that you were trying to close the last connection
	 * or the requested connection id couldn't be found. In either case if there aren't
	 * any more connections, the data source is destroyed. 
	 * @param sessionid An opaque id representing the connection. A single
	 * {@link IDDRSession}can have multiple DDR connections open. 
	 * @return
	 */
	public OpResult close(URL sessionid);
	
	/**
	 * Close down everything associated with the session.
	 * The object should be reset to a pristine state afterwards.
	 * @param sessionid
	 * @return
	 */
	public OpResult closeAll(URL sessionid);
	
	/**
	 * Set the default output format to use when talking to DDR server.
	 * @param format {@link Format}
	 */
	public void setFormat(Format format);
	
	/**
	 * Get the default output format to use when talking to DDR server.
	 * @return {@link Format}
	 */
	public Format getFormat();
}
