/*
 * Finds links of the form "!name address" on the line under the cursor. It reads that line and
 * searches back from the hover offset for the nearest '!'. The text after the '!' goes to a small
 * state machine, which fills the shared name and address builders. A link is made only when the
 * name is a key in the session's structure dictionary and an address was read.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.idde.ddr.messages.MessageTypeContentAssist;
import com.ibm.java.diagnostics.idde.editors.invlog.hyperlink.CommandHyperlink;
import com.ibm.java.diagnostics.idde.editors.invlog.hyperlink.SessionBasedHyperlinkDetector;
import com.ibm.java.diagnostics.idde.utils.DDRStructureDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.ArrayList;
import java.util.logging.Level;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/**
 * Supports detection of DDR structure hyperlinks. The syntax for DDR structures is '(name) (case insensitive address)'
 */
public class DDRStructureHyperlinkDetector extends SessionBasedHyperlinkDetector {

	/**
	 * Returns at most one link. Any exception from reading the document or the dictionary is
	 * logged at WARNING, and the list is returned empty.
	 */
	@SuppressWarnings("nls")
	@Override
	protected ArrayList<CommandHyperlink> getHyperLinks(ITextViewer textViewer, IRegion region) {		
		ArrayList<CommandHyperlink> links = new ArrayList<CommandHyperlink>();
		

		try {
			IDocument doc = textViewer.getDocument();
			
			
			int line = doc.getLineOfOffset(region.getOffset());
			
			IRegion regline= doc.getLineInformation(line);
			String text= doc.get(regline.getOffset(), regline.getLength());
						
			// Offset of the hovered position within its line, used as the start of the backward
			// search.
			int scanStart = region.getOffset() - regline.getOffset();	// Scan from the start of the match
			int pos = text.lastIndexOf('!', scanStart);					// Could have multiple matches on the same line so find the nearest preceding one
			
			if (pos != -1) {
				// Fills the name and address fields, which are read right after this call.
				tokenise(text.substring(pos + 1));

				Library lib = Library.getInstance(session);
				DDRStructureDictionary dictionary = lib.getDictionary(DDRStructureDictionary.class);
				
				// Name was lowercased by tokenise, so it matches only lowercase dictionary keys.
				if (dictionary.getStructures().containsKey(name.toString()) && address.length() > 0) {
					String match =  name + " " + address;

					// Region starts at the '!' and adds 1 to the match length to cover it. For
					// "!j9class 0x1a", match is "j9class 0x1a" (12), so the region length is 13.
					// The link text is read from the document, so it keeps its original case.
					IRegion cmdregion = new Region(regline.getOffset() + pos, match.length() + 1);
					CommandHyperlink link = new CommandHyperlink(cmdregion, textViewer.getDocument().get(cmdregion.getOffset(), cmdregion.getLength()));
					
					link.setHyperlinkText(MessageTypeContentAssist.CA_DDR_STRUCTURE_HYPERLINK.getMessage());
					link.setTypeLabel(MessageTypeContentAssist.CA_DDR_STRUCTURE_HYPERLINK.getMessage());
	
					links.add(link);
				}
			}
			
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeContentAssist.CA_DDR_STRUCTURE_HYPERLINK_FAIL.getMessage(), e);
		}

		return links;
	}

	/**
	 * NAME reads up to the first whitespace. UNKNOWN reads the first address character or
	 * characters. HEX and DECIMAL read the rest of the digits.
	 */
	private enum ParseState {
		NAME,
		ADDRESS_FORMAT_UNKNOWN,
		ADDRESS_FORMAT_DECIMAL,
		ADDRESS_FORMAT_HEX;
	}
	
	// Input can only be a DDR structure
	private StringBuilder name = null;
	/**
	 * Set by tokenise, and reset to empty at the start of each call.
	 */
	private StringBuilder address = null;
	
	/**
	 * Parses lowercased text and stops at the first character that is out of place. Whatever was
	 * collected up to that point stays in the fields. For "j9class 0x1a foo", the name is
	 * "j9class" and the address is "0x1a".
	 */
	private void tokenise(String text) {
		String data = text.toLowerCase();
		
		name = new StringBuilder();
		address = new StringBuilder();
		
		ParseState state = ParseState.NAME;
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);

			switch(state) {
			case NAME:
				// One whitespace ends the name. A second whitespace in UNKNOWN state stops the
				// parse with an empty address, so no link is made.
				if (Character.isWhitespace(c)) {
					state = ParseState.ADDRESS_FORMAT_UNKNOWN;
					break;
				}
				name.append(c);
				break;

			case ADDRESS_FORMAT_UNKNOWN:
				// A '0' stays in UNKNOWN state, so a following 'x' can switch to hex. A lone "0"
				// still counts as an address.
				if (c == '0') {
					// Could be hexadecimal so might look ahead.
					address.append(c);
					break;
				} else if (c == 'x') {
					// 'x' is accepted only straight after a single leading "0". For "00x", the
					// parse stops with the address "00".
					if (address.length() == 1) {
						address.append(c);
						state = ParseState.ADDRESS_FORMAT_HEX;
						break;
					}
					return;
				} else if (c >= '0' && c <= '9' ) {
					// Looks like this is decimal format
					address.append(c);
					state = ParseState.ADDRESS_FORMAT_DECIMAL;
					break;
				}
				return;

			case ADDRESS_FORMAT_HEX:
				if ((c >= '0' && c <= '9' ) || (c >= 'a' && c <= 'f')) {
					address.append(c);
					break;
				}
				return;

			case ADDRESS_FORMAT_DECIMAL:
				if (c >= '0' && c <= '9' ) {
					address.append(c);
					break;
				}
				return;

			}
		}
	}

}
