package com.ibm.java.diagnostics.visualizer.impl.strings;

import java.util.Vector;

public class TextReplacer {
	
	private ReplacerNode root;
	public static final int HIGHEST_REPLACE_CHAR = 0xff;

	private static final byte NO_MATCH=0;
	private static final byte PARTIAL_MATCH=1;
	
	// Replacement texts. A full-match action value minus two is an index into
	// this table
	private Vector matchTable = new Vector();
	
	/**
	 * Builds a trie from the pairs in order. Fewer than 128 pairs are accepted because each action
	 * is stored in a byte.
	 */
	public TextReplacer(StringPair[] list) {
		if (list.length >= 128) {
			throw new Error("can only replace 128 sequences at a time");
		}
		root = new ReplacerNode(HIGHEST_REPLACE_CHAR);
		for (int i = 0; i < list.length; i++) {
			growTable(list[i]);
		}
	}
	
	private void growTable(StringPair aPair) {
		int keyLen = aPair.key.length();
		ReplacerNode cursor = root;
		ReplacerNode next;
		
		for (int i = 0; i < keyLen; i++) {
			char charVal = aPair.key.charAt(i);
			// Keys may only use characters 0 to 0xff, the size of each node's tables.
			if (charVal > HIGHEST_REPLACE_CHAR) {
				throw new Error("cannot replace values greater than " + HIGHEST_REPLACE_CHAR);
			}
			if ((next=cursor.nextNode[charVal]) != null) {
					cursor = next;
			} else {
				// Only the last character of a key gets a full-match action, and no child node is
				// made for it.
				if (i == keyLen - 1) {	// last one
					// Add value to matching table
					matchTable.addElement(aPair.value);
					// n.b. this has to be larger than 1 to avoid collision with PARTIAL_MATCH
					cursor.action[charVal] = (byte) (matchTable.size()+1);
				} else {
					// A new intermediate character gets a child node and is marked as a partial
					// match.
					cursor.nextNode[charVal] = new ReplacerNode(HIGHEST_REPLACE_CHAR);
					cursor.action[charVal] = PARTIAL_MATCH;
					cursor = cursor.nextNode[charVal];
				}
			}
		}
	}
		
	/**
	 * Replaces key occurrences from left to right. Characters below ' ' or above 'z', such as
	 * tabs, newlines, '{' and '~', are left out of the output and do not break a partial match.
	 */
	public String replaceText(String input) {
		
		int inLength = input.length();
		StringBuffer output = new StringBuffer(inLength);
		ReplacerNode current = root;
		char currentChar;
		byte action;
		int offset = -1;
		
		// Step through input one character at a time
		for (int i = 0; i < inLength; i++) {			
			currentChar = input.charAt(i);
			
			if (currentChar < ' ' || currentChar > 'z') {
				// step over non-visible characters
				continue;
			}
			action = currentChar <= HIGHEST_REPLACE_CHAR ? current.action[currentChar] : NO_MATCH;
			switch (action) {
				// start of a possible replacement sequence
				case PARTIAL_MATCH:
					if (offset == -1) {
						offset = i;
					}
					current = current.nextNode[currentChar];
					break;

				// no replacement sequence
				case NO_MATCH:
					if (offset == -1) {
						output.append(currentChar);
					} else {	// came from partial match 
						output.append(input.charAt(offset));
						current = root;
						// Backtracks so that the loop's i++ resumes just after the first character
						// of the failed match. With key "ab" and input "ac", 'a' is emitted and
						// scanning restarts at 'c'.
						i = offset;
						offset = -1;
					}
					break;
					
				// replace
				default:
					// The first pair added has action 2, so it maps to index 0.
					output.append(matchTable.elementAt(action-2));
					offset = -1;
					current = root;
					break;	
			}
		}
		
		// input ended inside a partial match: keep its first character and process the rest again
		if (offset != -1) {
			output.append(input.charAt(offset));
			output.append(replaceText(input.substring(offset + 1)));
		}
		
		return output.toString();
	}
}
