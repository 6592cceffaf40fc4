package com.ibm.java.diagnostics.idde.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * 
 *         Description: An {@link IHyperlinkDetector} whose {@link SessionAdapter}
 *         is pushed into it, instead of being set through the constructor.
 */
public interface IInvestigationLogHyperlinkDetector extends IHyperlinkDetector {

	/**
	 * @param session
	 *            the value of session to set
	 */
	public void setSession(SessionAdapter session);

}
