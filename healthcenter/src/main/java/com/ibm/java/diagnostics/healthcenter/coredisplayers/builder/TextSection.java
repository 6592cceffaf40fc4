/*
 * Collects the text printed to the stream from getStream. When the section is rendered as XML or
 * JSON, everything written so far is passed to setData before the parent renders it.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/*
 * A section holding free text written through a PrintStream.
 */
public class TextSection extends Container {

	/**
	 * Each section owns its own buffer.
	 */
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private PrintStream stream = new PrintStream(bytes);

	TextSection(final Container parent) {
		super(parent, "section"); //$NON-NLS-1$
		setAttribute("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public PrintStream getStream() {
		return stream;
	}

	@Override
	protected String toXML() {
		setData(bytes.toString());
		return super.toXML();
	}

	@Override
	protected String toJSON() {
		setData(bytes.toString());
		return super.toJSON();
	}
}
