/*
 * Offers class-name completions for the investigation log editor, taking them from the session's
 * class dictionary and caching them in the inherited proposals list. getContext finds the word
 * being typed by scanning back from the caret to the last whitespace, and notes whether that word
 * contains '/'. Typing '/' opens the popup on its own, and hover text is drawn in the command
 * tooltip font.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.ClassData;
import com.ibm.java.diagnostics.idde.utils.ClassDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.logging.Level;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class ClassContentAssist extends InvestigationLogContentAssistProcessor {
	public ClassContentAssist() {
		// '/' is the only auto-activation character, and it is also the one getContext records as
		// the context's activation char.
		activationChars = new char[]{'/'};
	}
	
	private static final String STATUS_MESSAGE = MessageTypeInvlog.AVAILABLE_CLASSES.getMessage();
	private static final String CONTENT_TYPE = IDocument.DEFAULT_CONTENT_TYPE;
	
	public String getStatusMessage() {
		return STATUS_MESSAGE;
	}

	public String getContentType() {
		return CONTENT_TYPE;
	}

	public void updateCommandProposals() {
		// Proposals are built only while the list is empty, so later calls reuse the cached ones.
		if (proposals.size() == 0) {
			final Library lib = Library.getInstance(session);
			final ClassDictionary dictionary =
				lib.getDictionary(ClassDictionary.class);
			// With no class dictionary loaded, the list stays empty and the next call tries again.
			if (dictionary == null) return;
			for (final ClassData classdata : dictionary.getClasses()) {
				final InvestigationLogCompletionProposal proposal = classdata.getCompletionProposal();
				proposal.setProcessor(this);
				proposals.add(proposal);
			}
		}
	}
	
	public String updatePresentation(
			final Display display, 
			final String hoverInfo, 
			final TextPresentation presentation, 
			final int maxWidth, 
			final int maxHeight) {
		final Font font = getFont("com.ibm.java.diagnostics.idde.fontCommandTooltip");
		// Applies the tooltip font to the whole hover text, from index 0 to its length, and
		// returns the text unchanged.
		addRange(0, hoverInfo.length(), presentation, font);
		return hoverInfo;
	}
		
	/*
	 * Code to turn on auto activation (i.e. typing '/' brings up the
	 * content assist popup without having to press CTRL+SPACE.)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
	    return activationChars;
	}
	
	@Override
	protected InteractionContext getContext(
			final ITextViewer viewer, final int offset) {
		final IDocument doc = viewer.getDocument();
		// The scan runs backward from the caret to whitespace or the document start. For example,
		// with "a /java/lang" and the caret at offset 12, it stops at the space at index 1, so
		// start is 2 and the text is "/java/lang".
		int start = offset;
		// A space here means the word held no '/', so a word like "java" keeps ' '.
		char activationChar = ' ';
		try {
			while (start > 0) {
				final char c = doc.getChar(start-1);
				// A '/' anywhere in the word, not only at its start, sets the activation char, and
				// the scan carries on past it.
				if (c == '/') {
					activationChar = '/';
				}
				if (Character.isWhitespace(c)) break;
				start--;
			}
			final InteractionContext context = new InteractionContext(doc, start, offset);
			context.setActivationChar(activationChar);
			return context;
		} catch (final BadLocationException e) {
			logger.log(Level.WARNING, 
					MessageTypeInvlog.ERROR_CALCULATE_CA.getMessage(),
					e);//TODO better error handling
			return new InteractionContext(e);
		}
	}
}//End class ClassContentAssist
