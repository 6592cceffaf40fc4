package com.ibm.java.diagnostics.idde.editors.invlog.structures;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/**
 * Control which determines the behavior of the invlog editor when hovering over
 * memory structures, to query information about them.
 *
 */
public class StructureHoverControl extends AbstractStructure implements ITextHover,
		ITextHoverExtension, ITextHoverExtension2 {

	private static final Logger logger = LoggerFactory
	.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	/**
	 * Standard contructor
	 *
	 * @param session
	 *            the session in which this object is operating in
	 */
	public StructureHoverControl(final SessionAdapter session) {
		super(session);
	}

	/**
	 * {@inheritDoc}
	 */
	public IInformationControlCreator getHoverControlCreator()
	{
		// Returning null lets the viewer use its default hover control.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getHoverInfo2(final ITextViewer textViewer,
			final IRegion hoverRegion) {
		try {
			final IDocument doc = textViewer.getDocument();
			final String text = doc.get(hoverRegion.getOffset(),
					hoverRegion.getLength());
			// the structure name is the first space-separated word
			final String[] parts = text.split(" "); //$NON-NLS-1$
			// An empty region gives an empty first part, which makes findStructureDef throw; the
			// catch below turns that into the hover error message.
			return findStructureDef(parts[0]);
		} catch (final Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return MessageTypeInvlog.ERROR_HOVER_INFO.getMessage();
	}

	public String getHoverInfo(final ITextViewer textViewer, final IRegion hoverRegion)
	{
		// The legacy hover API is unused; getHoverInfo2 supplies the content.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRegion getHoverRegion(final ITextViewer textViewer, final int offset) {
		try {
			final IDocument doc = textViewer.getDocument();
			// search backwards for end of last command and record column
			// offset.
			int pos = offset;
			// Scans back to the nearest '!' or line start; reading at the document length throws
			// and the hover is skipped.
			char data = doc.getChar(pos);
			while (pos > 0 && data != '!' && data != '\n') {
				pos--;
				data = doc.getChar(pos);
			}

			final int line = doc.getLineOfOffset(offset);
			final int length = doc.getLineLength(line);
			// The region runs from pos to the end of the clicked line, including its line
			// delimiter.
			return new Region(pos, length
					- (pos - doc.getLineOffset(line)));
		} catch (final Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return null;
	}
}
