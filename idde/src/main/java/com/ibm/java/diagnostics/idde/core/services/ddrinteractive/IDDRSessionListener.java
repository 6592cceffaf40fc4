package com.ibm.java.diagnostics.idde.core.services.ddrinteractive;

import java.net.URL;

/**
 * Interface for Classes which wish to listener for newly
 * initiated DDR Session. 
 *
 */
public interface IDDRSessionListener {

	/**
	 * A new DDR Session has been initiated and is ready for use.
	 * To access it's {@link IDDRSession} api.
	 * @param resourceURL The URL associated with the session
	 * @param session The session itself
	 */
	public void newSession(URL resourceURL, IDDRSession session);
	
}
