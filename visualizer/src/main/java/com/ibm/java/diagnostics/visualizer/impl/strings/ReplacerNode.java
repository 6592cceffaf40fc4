/*
 * Trie node that holds a child node and an action byte for each char value from 0 to 255.
 */
package com.ibm.java.diagnostics.visualizer.impl.strings;

public class ReplacerNode {
	ReplacerNode[] nextNode = new ReplacerNode[256];
	byte[] action= new byte[256];
	
	public ReplacerNode(int highestChar) {
		// intentionally blank
	}
}
