package com.ibm.java.diagnostics.visualizer.parser.vgc.j9;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.parser.xml.GCAndMemoryVisualizerXMLParser;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Bypasses the normal xml handler events and substitutes its own. Attempts to make the parsing a bit more forgiving to errors in the actual XML
 */
public class FriendlyXMLParser {
	
	/**
	 * Set with the system property EXTRA_DEBUG=true. Only then are failed open-element callbacks
	 * printed to stderr.
	 */
	private static final boolean EXTRA_DEBUG = Boolean.getBoolean("EXTRA_DEBUG"); //$NON-NLS-1$
	
	private static final String CLOSING_SLASH = "/"; //$NON-NLS-1$
	private static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$
	private static final String ATTRIBUTE_EQUALS = "="; //$NON-NLS-1$
	private static final char SPACE = ' ';
	private static final String END_TAG = ">"; //$NON-NLS-1$
	private static final String OPEN_TAG = "<"; //$NON-NLS-1$
	public static final String FILE_ELEMENT_NAME = "file";	 //$NON-NLS-1$

	// Use an ArrayList effectively as a stack
	private List<String> openStack = new ArrayList<String>();
	private GCAndMemoryVisualizerXMLParser callback;

	
	/**
	 * Reads the source tag by tag and raises SAX style start and end element callbacks,
	 * wrapped in a "file" element. Tags split over several lines are joined, and a close
	 * tag also closes any elements opened after its matching open tag; a close tag
	 * without a matching open tag raises both a start and an end element.
	 * @param source the source to read
	 * @param instanceVGCXMLParser the handler receiving the callbacks
	 * @throws GCAndMemoryVisualizerException
	 */
	public void parse(Source source, GCAndMemoryVisualizerXMLParser instanceVGCXMLParser) throws GCAndMemoryVisualizerException,  Exception {
		callback = instanceVGCXMLParser;
		BufferedReader reader = source.getSafeBufferedStreamReader();
		// The file element wraps everything, so the handler sees one root even for an empty
		// source.
		callback.startElement(null, null, FILE_ELEMENT_NAME, null);
		try{
			String line = extendLineToNextClosingTag(reader);
			while (line != null) {
				int tagStart = line.indexOf(OPEN_TAG);
				int tagEnd = line.indexOf(END_TAG, tagStart + 1);

				// Step back to the last '<' before the first '>', skipping stray '<' in text. In
				// "a < b <c>" the body is "c>".
				tagStart = line.lastIndexOf(OPEN_TAG, tagEnd);

				while ((tagStart != -1) && (tagEnd != -1) && (tagStart < tagEnd)) {
					// The body keeps its trailing '>' so callOpenElement can detect a self-closing
					// "/>".
					String body = line.substring(tagStart + 1, tagEnd + 1);
					if (body.length() > 0) {
						if (!body.startsWith(CLOSING_SLASH))
							callOpenElement(body);
						else
							callCloseElement(body);
					}
					tagStart = line.indexOf(OPEN_TAG, tagEnd + 1);;
					tagEnd = line.indexOf(END_TAG, tagStart + 1);
				}
				line = extendLineToNextClosingTag(reader);
			}
		}catch (java.io.IOException e) {

		}
		// Reached after normal end and after a read failure, so the file element is closed unless
		// the handler throws.
		instanceVGCXMLParser.endElement(null, null, FILE_ELEMENT_NAME);
	}
	
	/**
	 * Appends following lines, with no separator, until the last '<' on the line has a '>' after
	 * it. A tag split across lines is returned whole. Returns null at end of input.
	 */
	private String extendLineToNextClosingTag(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null)
			return line;
		
		boolean balanced = false;
		// Position of the opening tag currently being examined
		int tagStart = -1;
		while (!balanced) {
			tagStart = line.indexOf(OPEN_TAG, tagStart + 1);
			int oldTagStart = tagStart;
			int tagEnd = line.indexOf(END_TAG, tagStart + 1);
			if (tagEnd != -1) tagStart = line.lastIndexOf(OPEN_TAG, tagEnd);
			else tagStart = oldTagStart;
			if ((tagStart == -1) && (tagEnd == -1))
				balanced = true;
			else if (tagEnd > line.lastIndexOf(OPEN_TAG))
				balanced = true;				
			else if (tagStart < line.lastIndexOf(OPEN_TAG)) {
				// Keep looking
			} else {
				String nextLine = reader.readLine();
				// At end of input the unfinished line is returned as it is.
				if (nextLine == null) 
					// No balanced tag before the end of file
					balanced = true;
				else {
					tagStart--; // Step back so the next search finds the same opening tag again
					line = line.concat(nextLine);
				}
			}				
		}
		return line;
	}
	
	/**
	 * The name runs to the first space. Without a space the trailing '>' is cut, so "gc>" gives
	 * "gc". If the handler throws, the element is not pushed, and a later close tag for it is
	 * handled as unmatched.
	 */
	private void callOpenElement(String body) {
		int firstSpaceIndex = body.indexOf(SPACE);
		if (firstSpaceIndex == -1) firstSpaceIndex = body.length();
		String elementName = body.substring(0, firstSpaceIndex);
		if (elementName.endsWith(END_TAG)) elementName = elementName.substring(0, elementName.length() - 1);

		Attributes attrs = getAttributes(body.substring(firstSpaceIndex));
		try{
			callback.startElement(null, null, elementName, attrs);
			if (body.endsWith(CLOSING_SLASH + END_TAG))
				callback.endElement(null, null, elementName);
			else
				openStack.add(elementName);
		}catch (Exception e) {
			if (EXTRA_DEBUG) {
				e.printStackTrace(System.err);
				System.err.println("callOpenElementFailed element was: " + elementName + " attrs were: " + attrs.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				System.err.println("Original body was: " + body); //$NON-NLS-1$
			}
		}
	}

	private void callCloseElement(String body) {
		int firstSpaceIndex = body.indexOf(SPACE);
		if (firstSpaceIndex == -1) firstSpaceIndex = body.length();
		String elementName = body.substring(0, firstSpaceIndex);
		// The body is "/name>". The slash and the '>' are cut, so "/gc>" gives "gc".
		if (elementName.length() > 1) {
			elementName = elementName.substring(1, elementName.length() - 1);
			boolean opened = false;
			try{
				// Searches from the most recent open element down. Every element passed before the
				// match gets an end event.
				int match = openStack.lastIndexOf(elementName);
				opened = match != -1;
				for (int i = openStack.size() - 1; opened && i >= match; i--) {
					String openElement = openStack.remove(i);
					if (i == match)
						break;
					callback.endElement(null, null, openElement);
				}
				// An unmatched close tag gets a start event too, so the handler sees a pair.
				if (!opened)
					callback.startElement(null, null, elementName, new AttributesImpl());	
				callback.endElement(null, null, elementName);
			}catch (Exception e) {
				// Failures from the callback are ignored
			}
		}
	}
	
	/**
	 * Creates an {@link Attributes} object from a String containing all the attributes for an element
	 */
	private static Attributes getAttributes(String attributesString) {
		AttributesImpl attrs = new AttributesImpl();
		
		int quoteCount = countQuotes(attributesString);
		// An odd quote count means an unterminated value. No attributes are returned rather than
		// misread ones.
		if (quoteCount % 2 != 0) return attrs;
		
		int attrStartIndex = 0;
		int attrEndIndex = advanceAttrEndIndex(attributesString, attrStartIndex + 1);
			
		while ((attrStartIndex != -1) && (attrEndIndex != -1) && (attrStartIndex < attrEndIndex)) {
			String fragment = attributesString.substring(attrStartIndex + 1, attrEndIndex);
			int nameEnd = fragment.indexOf(ATTRIBUTE_EQUALS);
			// Fragments without a name before '=' are skipped.
			if (nameEnd > 0) {
				String name = fragment.substring(0, nameEnd);
				int quotesStart = fragment.indexOf(DOUBLE_QUOTE, nameEnd);
				int quotesEnd = fragment.lastIndexOf(DOUBLE_QUOTE);
				
				// A value containing spaces is first cut at its first space, leaving a single
				// quote. The fragment is widened until the closing quote is inside, so b="x y"
				// yields "x y".
				while (quotesEnd == quotesStart) {
					attrEndIndex = advanceAttrEndIndex(attributesString, attrEndIndex);
					if (attrEndIndex == -1) return attrs;
					fragment = attributesString.substring(attrStartIndex + 1, attrEndIndex);
					quotesEnd = fragment.lastIndexOf(DOUBLE_QUOTE);
				}
				String value = fragment.substring(quotesStart + 1, quotesEnd);
				attrs.addAttribute(null, null, name, null, value);
			}
			attrStartIndex = attrEndIndex;
			attrEndIndex = advanceAttrEndIndex(attributesString, attrStartIndex + 1);
		}
		
		return attrs;
	}
	
	
	/**
	 * Returns the next space after originalAttrEndIndex + 1. With no space left, it returns the
	 * position of '>' after the final quote or '/'. It returns -1 when the position would not
	 * move, which ends the attribute loop.
	 */
	private static int advanceAttrEndIndex(String attributesString, int originalAttrEndIndex) {
		int attrEndIndex = attributesString.indexOf(SPACE, originalAttrEndIndex + 1);
		if (attrEndIndex == -1) {
			attrEndIndex = attributesString.lastIndexOf(DOUBLE_QUOTE + END_TAG);
			if (attrEndIndex == -1) {
				attrEndIndex = attributesString.lastIndexOf(CLOSING_SLASH + END_TAG);
			}
			if (attrEndIndex != -1) {
				attrEndIndex++;
			}
		}
		if (attrEndIndex != originalAttrEndIndex) {
			return attrEndIndex;
		} else {
			return -1;
		}
	}
	
	
	private static int countQuotes(String attributesString) {
		int startIndex = 0;
		// Starts at -1 because the loop also counts the final failed search. For a="1" it runs
		// three times and returns 2.
		int quoteCount = -1;
		int index = 0;
		while (index > -1) {
			quoteCount ++;
			index = attributesString.indexOf(DOUBLE_QUOTE, startIndex);
			startIndex = index + 1;
		}
		
		return quoteCount;
	}
	
}
