/*
 * Wraps an Eclipse text document, obtained through a document provider, as a source whose text or
 * byte stream can be read, and tracks whether it changed since the last read. Both read paths
 * first call conditionallyRefreshDocument, which compares the provider's modification stamp with
 * the stamp seen at the previous read and reloads the document when the stamp is newer. A dirty
 * flag, set by document-change events and cleared by each read, is combined with that stamp
 * comparison in hasChangedSinceLastGet. Each new sequence UID records a Position in the "SEQUENCE
 * IDS" category at the inherited stream's current offset and gives the previous Position its
 * length.
 */
package com.ibm.java.diagnostics.visualizer.gui.sources;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.sources.SourceImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class DocumentSourceImpl extends SourceImpl
		implements IDocumentListener {

	public final static String POSITION_CATEGORY = "SEQUENCE IDS"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory
			.getTrace(DocumentSourceImpl.class);
	/**
	 * The size estimate is the character count times this, so a 1,000-character document reports
	 * 2,000.
	 */
	private static final int BYTES_PER_CHARACTER = 2;

	private IDocumentProvider provider;
	private IDocument document;
	private IPathEditorInput editorInput;
	private boolean dirty;
	private long lastGetTimestamp; // most recent document access
	/**
	 * Last Position added by newSequenceUID; its length stays unset until the next sequence UID
	 * supplies the following offset.
	 */
	private Position previousPosition;

	public DocumentSourceImpl(IDocument document, IEditorInput editorInput,
			IDocumentProvider provider) {
		super(editorInput.getName());
		this.provider = provider;
		this.document = document;
		// For any other input type editorInput stays null, and null is then what is passed to the
		// provider as the element.
		if (editorInput instanceof IPathEditorInput) {
			this.editorInput = (IPathEditorInput) editorInput;
		}
		document.addDocumentListener(this);
		document.addPositionCategory(POSITION_CATEGORY);
		// Starting dirty with a stamp of -1 makes the first check report a change, and makes the
		// first read reload for any stamp above -1.
		dirty = true;
		lastGetTimestamp = -1L;
	}

	@Override
	public String getText() {
		conditionallyRefreshDocument();
		// Cleared after the refresh, so only edits made after this read mark the source dirty
		// again.
		dirty = false;
		return document.get();
	}

	private void conditionallyRefreshDocument() {
		long modificationStamp = provider.getModificationStamp(editorInput);
		// Equal stamps keep the current document. The stored stamp is overwritten below even when
		// the new stamp is lower.
		if (modificationStamp > lastGetTimestamp) {
			// need to refresh document from provider to get modification
			try {
				// A failed reset is only logged; the document is still fetched again below.
				provider.resetDocument(editorInput);
			} catch (CoreException e) {
				TRACE.warning(e.toString());
			}
			document = provider.getDocument(editorInput);
			// The provider may return a different document object, so the listener and position
			// category are attached again; without the category, addPosition in newSequenceUID
			// would throw BadPositionCategoryException.
			document.addDocumentListener(this);
			document.addPositionCategory(POSITION_CATEGORY);
		}
		lastGetTimestamp = modificationStamp;
	}

	@Override
	protected InputStream getRawStream() {
		conditionallyRefreshDocument();
		dirty = false;
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(document.get().getBytes());
	}

	@Override
	public boolean containsWithinReasonableDistanceOfStart(String target)
			throws GCAndMemoryVisualizerException {
		try {
			if (document.getLength() <= 0) {
				return false;
			}
			FindReplaceDocumentAdapter fre = new FindReplaceDocumentAdapter(
					document);
			// Searches forward from offset 0 across the whole document, case-sensitive, not
			// whole-word, not as a regular expression.
			if (fre.find(0, target, true, true, false, false) != null) {
				return true;
			}
			return false;
		} catch (BadLocationException ioe) {
			throw new GCAndMemoryVisualizerException(ioe);
		}
	}

	@Override
	public boolean containsWithinReasonableDistanceOfStart(String[] targets)
			throws GCAndMemoryVisualizerException {
		boolean foundOne = false;
		int index = 0;
		// Only process if there is some stuff in document.
		if (document.getLength() > 0) {
			// Stops at the first target that is found; an empty array returns false.
			while (!foundOne && index < targets.length) {
				try {
					FindReplaceDocumentAdapter fre = new FindReplaceDocumentAdapter(
							document);
					foundOne = (fre.find(0, targets[index], true, true, false,
							false) != null);
					index++;
				} catch (BadLocationException ioe) {
					throw new GCAndMemoryVisualizerException(ioe);
				}
			}
		}
		return foundOne;
	}

	@Override
	public boolean hasChangedSinceLastGet() {
		boolean changed = false;
		long currentTimestamp = provider.getModificationStamp(editorInput);
		if (lastGetTimestamp < currentTimestamp) {
			changed = true;
		}
		// Reports a change if either an edit event arrived since the last read or the provider
		// stamp is newer.
		if (!dirty && !changed) {
			return false;
		}
		return true;
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent de) {
		dirty = true;
	}

	@Override
	public void documentChanged(DocumentEvent de) {
		dirty = true;
	}

	@Override
	public long getApproximateSize() throws GCAndMemoryVisualizerException {
		// The multiplication is done in int and then widened to long.
		return document.getLength() * BYTES_PER_CHARACTER;
	}

	@Override
	public void newSequenceUID(int sequenceUID) {
		super.newSequenceUID(sequenceUID);
		// Positions are recorded only while a stream is open.
		if (stream != null) {
			// set new position for sequence ID
			int offset = stream.getPosition();
			try {
				Position position = new Position(offset);
				document.addPosition(POSITION_CATEGORY, position);

				if (previousPosition != null) {
					// set the length of previous element
					int previousOffset = previousPosition.getOffset();
					int length = offset - previousOffset;
					// A backwards step is skipped: previous offset 500 and new offset 300 leave
					// the previous length at 0.
					if (length >= 0) {
						previousPosition.setLength(length);
					}
				}
				// Only reached when addPosition succeeded, so a failure keeps the older position
				// as previous.
				previousPosition = position;
			} catch (BadLocationException e) {
				TRACE.log(Level.WARNING,
						new StringBuilder(
								"Could not add position at offset ") //$NON-NLS-1$
										.append(offset).toString(),
						e);
			} catch (BadPositionCategoryException pe) {
				TRACE.log(Level.WARNING, "Could not add to category " + //$NON-NLS-1$
						POSITION_CATEGORY, pe);
			}
		}
	}
}
