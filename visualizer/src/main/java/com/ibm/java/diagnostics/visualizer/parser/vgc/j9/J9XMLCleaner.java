/*
 * Rewrites raw text before XML parsing so that stray angle brackets and other characters do not
 * break the parser. The constructor builds a TextReplacer from a fixed list of search and
 * replacement pairs and compiles one regular expression. stripBadCharacters then runs the literal
 * replacements and afterwards the arrow pattern. Bracketed tokens such as <init>, <null>, <0> or
 * <GC lose their brackets. Semicolons, ampersands and one exact XML declaration are removed, and
 * <br> becomes <br/>.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.j9;

import com.ibm.java.diagnostics.visualizer.impl.strings.StringPair;
import com.ibm.java.diagnostics.visualizer.impl.strings.TextReplacer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Cleans up XML input extracted from IBM JVM, mostly to do with unescaped angular braces
 */
public class J9XMLCleaner {

	private static final String SEMICOLON = ";"; //$NON-NLS-1$

	private static final String ARROW = " (arrow)"; //$NON-NLS-1$
	/**
	 * Regex: any character other than a hyphen, followed by "->". The preceding character is part
	 * of the match and is replaced too, so "x->y" becomes " (arrow)y". A comment closer such as
	 * "a-->" does not match, because the character before "->" is a hyphen.
	 */
	private static final String ARROW_WITH_BRACKETS = "[^-]->"; //$NON-NLS-1$

	private static final String TGC_GC = "GC"; //$NON-NLS-1$
	private static final String TGC_GC_WITH_BRACKETS = "<GC"; //$NON-NLS-1$
	private static final String TGC_CONCURRENT = "CONCURRENT"; //$NON-NLS-1$
	private static final String TGC_CONCURRENT_WITH_BRACKETS = "<CONCURRENT"; //$NON-NLS-1$
	private static final String TGC_ALLOC_TLH = "Alloc TLH"; //$NON-NLS-1$
	private static final String TGC_NON_TLH = "non-TLH"; //$NON-NLS-1$
	/**
	 * Matches only the exact text, with two spaces between the bracket and non-TLH.
	 */
	private static final String TGC_NON_TLH_WITH_BRACKETS = "<  non-TLH"; //$NON-NLS-1$
	private static final String TGC_ALLOC_TLH_WITH_BRACKETS = "<Alloc TLH"; //$NON-NLS-1$

	private static final String LESS_THAN_ZERO = "less than 0"; //$NON-NLS-1$
	private static final String LESS_THAN_ZERO_WITH_BRACKETS = "<0"; //$NON-NLS-1$

	private static final String AMPERSAND = "&"; //$NON-NLS-1$

	private static final String CLINIT = "clinit"; //$NON-NLS-1$
	private static final String CLINIT_WITH_BRACKETS = "<clinit>"; //$NON-NLS-1$

	private static final String INIT = "init"; //$NON-NLS-1$
	private static final String INIT_WITH_BRACKETS = "<init>"; //$NON-NLS-1$

	private static final String NULL = "null"; //$NON-NLS-1$
	private static final String NULL_WITH_BRACKETS = "<null>"; //$NON-NLS-1$

	private static final String END_AXXON_MESSAGE = "end-axxon-message";   //$NON-NLS-1$
	private static final String AXXON_MESSAGE_XML_CLOSE = "</axxon-message>"; //$NON-NLS-1$
	private static final String AXXON_MESSAGE = "axxon-message"; //$NON-NLS-1$
	private static final String AXXON_MESSAGE_XML_OPEN = "<axxon-message>"; //$NON-NLS-1$

	private static final String HTML_LINE_BREAK = "<br>"; //$NON-NLS-1$
	private static final String XHTML_LINE_BREAK = "<br/>"; //$NON-NLS-1$

	private static final String XML_VERSION_1_0 = "<?xml version=\"1.0\" ?>"; //$NON-NLS-1$
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private boolean patternsInited = false;

	private Pattern pattern_ARROW_WITH_BRACKETS;

	private TextReplacer replacer = null;

	public J9XMLCleaner() {
		if (!patternsInited) 
			initialisePatterns();
	}

	/**
	 * Relies on the replacer and pattern built by the constructor. The literal pairs are applied
	 * first, and then every arrow match is replaced.
	 */
	public String stripBadCharacters(String text) {
		text = replacer.replaceText(text);

		// Handle patterns
		text = pattern_ARROW_WITH_BRACKETS.matcher(text).replaceAll(ARROW);

		return text;
	}

	private void initialisePatterns() {

		List pairList = new ArrayList();

		// Only these exact spellings change. An axxon-message open tag is turned into plain text,
		// and its close tag into different text, so the two stay distinguishable.
		pairList.add(new StringPair(AXXON_MESSAGE_XML_OPEN, AXXON_MESSAGE));
		pairList.add(new StringPair(AXXON_MESSAGE_XML_CLOSE, END_AXXON_MESSAGE));		
		pairList.add(new StringPair(INIT_WITH_BRACKETS, INIT));
		pairList.add(new StringPair(NULL_WITH_BRACKETS, NULL));
		pairList.add(new StringPair(CLINIT_WITH_BRACKETS, CLINIT));

		pairList.add(new StringPair(LESS_THAN_ZERO_WITH_BRACKETS, LESS_THAN_ZERO));
		pairList.add(new StringPair(TGC_ALLOC_TLH_WITH_BRACKETS, TGC_ALLOC_TLH));
		pairList.add(new StringPair(TGC_NON_TLH_WITH_BRACKETS, TGC_NON_TLH));
		pairList.add(new StringPair(TGC_CONCURRENT_WITH_BRACKETS, TGC_CONCURRENT));
		pairList.add(new StringPair(TGC_GC_WITH_BRACKETS, TGC_GC));

		pairList.add(new StringPair(LESS_THAN_ZERO_WITH_BRACKETS, LESS_THAN_ZERO));
		// Removing both ";" and "&" strips entity references of their delimiters, so "&amp;" comes
		// out as "amp".
		pairList.add(new StringPair(SEMICOLON, EMPTY_STRING));
		pairList.add(new StringPair(XML_VERSION_1_0, EMPTY_STRING));
		pairList.add(new StringPair(AMPERSAND, EMPTY_STRING));

		// Turn <br> tags into self-closing <br/> tags
		pairList.add(new StringPair(HTML_LINE_BREAK, XHTML_LINE_BREAK));

		StringPair[] pairs = (StringPair[]) pairList.toArray(new StringPair[]{});
		replacer = new TextReplacer(pairs);

		// These are harder, so use pattern matching

		pattern_ARROW_WITH_BRACKETS = Pattern.compile(ARROW_WITH_BRACKETS);

		patternsInited = true;
	}

}
