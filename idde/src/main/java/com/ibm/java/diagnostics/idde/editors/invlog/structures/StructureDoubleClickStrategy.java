package com.ibm.java.diagnostics.idde.editors.invlog.structures;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * This class determines the behavior of the invlog editor when the mouse
 * cursor is double-clicked, to query information about a memory structure.
 *
 */
public class StructureDoubleClickStrategy extends AbstractStructure implements
		ITextDoubleClickStrategy {

	private final Logger logger = LoggerFactory
	.getLoggerFor(LoggerFactory.loggers.EDITORS);

	/**
	 * Standard constructor
	 *
	 * @param session
	 *            the session to which this object is associated
	 */
	public StructureDoubleClickStrategy(final SessionAdapter session) {
		super(session);
	}

	/**
	 * {@inheritDoc}
	 */
	public void doubleClicked(final ITextViewer viewer) {
		// get the document to be able to scan
		final int offset = viewer.getSelectedRange().x;

		if (offset < 0) {
			// may happen sometimes for unknown reasons.
			return;
		}
		final IDocument doc = viewer.getDocument();
		try {
			String result = "";
			// The name runs from the nearest '!' at or before the click up to the next space, so
			// the '!' is included and later stripped by findStructureDef.
			final int start = scanBackwards(doc, offset, '!');
			final int end = scanForwards(doc, offset, ' ');
			if (start != -1 && end != -1) {

				// get the text between start and end
				final String structureName = doc.get(start, end - start);
				result = findStructureDef(structureName);
			} else {
				result = MessageTypeInvlog.ERROR_NO_STRUCTURE_SEE_LOG
						.getMessage();
			}
			// The definition, or the error text, is appended at the end of the document rather
			// than at the click.
			doc.replace(doc.getLength(), 0, result);

		} catch (final Exception e) {
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_COMMAND_SELECT
					.getMessage(), e);
		}
	}

	/**
	 * Scans backwards from start in doc until searchFor is found. Returns -1 if
	 * searchFor is not found before the start of the document is reached.
	 *
	 * @throws BadLocationException
	 */
	private int scanBackwards(final IDocument doc, final int start,
			final char searchFor) throws BadLocationException {
		if (start < 0) {
			throw new IllegalArgumentException(MessageTypeInvlog.ERROR_NEGATIVE_START
					.getMessage(start));
		}
		if (doc.getLength() == 0) {
			return -1;
		}
		int offset = start;
		// An offset at the document end is not a valid character position, so it steps back one
		// before reading.
		if (doc.getLength() != 0 && offset == doc.getLength()) {
			offset--;
		}
		while (offset > 0 && doc.getChar(offset) != searchFor) {
			offset--;
		}
		// Position 0 is never tested and is reported as not found, so a '!' at the very start of
		// the document is ignored.
		return offset == 0 ? -1 : offset;
	}

	/**
	 * Scans forwards from start in doc until searchFor is found. Returns -1 if
	 * searchFor is not found before the end of the document is reached.
	 *
	 * @throws BadLocationException
	 */
	private int scanForwards(final IDocument doc, final int start,
			final char searchFor) throws BadLocationException {
		if (start < 0) {
			throw new IllegalArgumentException(MessageTypeInvlog.ERROR_NEGATIVE_START
					.getMessage(start));
		}
		final long length = doc.getLength();
		if (doc.getLength() == 0 || start == length) {
			return -1;
		}
		int offset = start;
		while (offset < length && doc.getChar(offset) != searchFor) {
			offset++;
		}
		// Hitting the end without a space returns -1, so a name that is the last thing in the
		// document is not found.
		return offset == length ? -1 : offset;
	}
}
