package com.ibm.java.diagnostics.idde.editors.invlog;

/**
 * Extensions that can be applied to the investigation log
 *
 */
public interface IInvestigationLogExtension {

	/**
	 * Set the session this belongs to.
	 * 
	 * @param session
	 *            The session to set
	 */
	public void setSession(SessionAdapter session);
}
