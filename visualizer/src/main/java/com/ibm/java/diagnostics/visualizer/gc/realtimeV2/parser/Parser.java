package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import org.xml.sax.Attributes;

/**
 * Base of the parsers for one element of a realtime log and its children. The start and end
 * callbacks return true while the element is still being parsed, false once it is done.
 */
abstract class Parser {
	static final String GC = "gc"; //$NON-NLS-1$

	protected final CommonData commonData;

	Parser(CommonData commonData) {
		this.commonData = commonData;
	}

	/**
	 * A child element: accepted, unless it opens the next "gc" element.
	 */
	boolean startElement(String uri, String localName, String name, Attributes atts, String comment) {
		// A "gc" start returns false, so the dispatcher drops this parser and handles that element
		// as the next top-level event.
		return !GC.equals(name);
	}

	/**
	 * The end of a child element: the parsed element goes on.
	 */
	boolean endElement(String uri, String localName, String name, String comment) {
		return true;
	}
}
