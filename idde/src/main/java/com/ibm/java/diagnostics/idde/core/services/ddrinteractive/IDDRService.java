package com.ibm.java.diagnostics.idde.core.services.ddrinteractive;

import java.io.OutputStream;
import java.net.URL;

/**
 * IDDRService represents the definitive source of the DTTP and DDRInteractive service(s) available to the IDDE architecture and
 * it is the entry point from which DDR analysis will begin.
 * 
 */
public interface IDDRService {
	
	/**
	 * Open an IDDRInteractive session for the DDR data file found at location.
	 * @param location The URL that defines DDR data file location
	 * @param source a valid source type
	 * @return A handle to a new session (or null on error)
	 */
	public IDDRSession open(URL location, String source);
	
	/**
	 * Registers a debug console stream.
	 * This will result in a subsequent inflight DDR service session writing its traffic to the stream.
	 * If a debug console is already active it's stream is closed and the console reset to use the new one. 
	 * @param out A valid OutputStream or null.
	 * if null, it simply closes any currently active stream.
	 */
	public void registerDebugConsole(OutputStream out);
	
	/**
	 * Unregisters the current debug console.
	 * This will result in a subsequent inflight DDR service session no longer writing its traffic to the stream.
	 */
	public void unregisterDebugConsole();
	
	/**
	 * Add an Session Listerer.
	 * This will result in a newSession event being fired when the
	 * service initiates a new DDR Session.
	 * @param lst
	 */
	public void registerSessionListener(IDDRSessionListener lst);
	
	/**
	 * Removes a a Session Listerer.
	 * @see #registerSessionListener
	 */
	public void unregisterSessionListener(IDDRSessionListener lst);
	
	/**
	 * Shutdown and cleanup any open sessions.
	 * You should no longer use the object once this is called.
	 */
	public void shutdown();
}
