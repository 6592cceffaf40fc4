/*
 * Holds either a span of document text (start, caret offset, length and the text between them) or
 * the exception raised while reading it. isError and isOK only check whether an exception is
 * present.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Data class that encapsulates the lookup of a context, or the
 * exception raised while looking it up.
 */
public class InteractionContext {
	private final int start;
	private final int length;
	private final int offset;
	/**
	 * Neither constructor sets this field, so it stays '\0' until setActivationChar is called.
	 */
	private char activationChar;
	private final String text;
	private final Exception exception;
	
	public InteractionContext(final IDocument doc, final int start, final int offset)
			throws BadLocationException{
		this.start = start;
		this.offset = offset;
		// Length is offset minus start, for example 12 - 2 = 10; doc.get throws
		// BadLocationException if the span lies outside the document.
		this.length = offset - start;
		this.text = doc.get(start, this.length);
		this.exception = null;
	}
	
	public InteractionContext(final Exception e) {
		this.exception = e;
		// Error contexts use -1 positions and empty text, so callers that only read the text see
		// no input.
		this.start = -1;
		this.length = 0;
		this.text = "";
		this.offset = -1;
	}
	
	public char getActivationChar() {
		return activationChar;
	}

	public void setActivationChar(final char activationChar) {
		this.activationChar = activationChar;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}

	public String getText() {
		return text;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public boolean isError() {
		if (exception != null) return true;
		else return false;
	}
	
	public boolean isOK() {
		if (exception == null) return true;
		else return false;
	}
}//End class InteractionContext
