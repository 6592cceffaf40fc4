package com.ibm.java.diagnostics.idde.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * 
 * Description: An abstract {@link IHyperlinkDetector} implementation that makes
 * sure any command links are only attached if a session is active.
 */
public abstract class SessionBasedHyperlinkDetector implements IInvestigationLogHyperlinkDetector {
	/**
	 * Shared by all subclasses, which log their scan failures through it.
	 */
	protected static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.EDITORS);

	/**
	 * Session that this hyperlink detector is attached to. Used to access the
	 * {@link Library} for values
	 */
	protected SessionAdapter session;

	/**
	 * @see com.ibm.java.diagnostics.idde.editors.invlog.hyperlink.IInvestigationLogHyperlinkDetector#setSession(SessionAdapter)
	 */
	public void setSession(SessionAdapter session) {
		this.session = session;

	}

	/** @see org.eclipse.jface.text.hyperlink.IHyperlinkDetector#detectHyperlinks(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion, boolean) */
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region,
			boolean canShowMultipleHyperlinks) {
		// setSession must have been called first or this throws. Until the session is ready no
		// links are given and the first detection starts it.
		if (session.isReadyToUse()) {
			ArrayList<CommandHyperlink> links = getHyperLinks(textViewer, region);
			// The hyperlink API takes null, not an empty array, for no links.
			if (links.size() == 0) {
				return null;
			} else {
				return links.toArray(new IHyperlink[links.size()]);
			}
		} else {
			//start the session now, first
			session.startSession();
		}
		return null;
	}

	protected abstract ArrayList<CommandHyperlink> getHyperLinks(
			ITextViewer textViewer, IRegion region);
}
