/*
 * Holds a key and its replacement value; the char constructor turns a single character into a
 * one-character key.
 */
package com.ibm.java.diagnostics.visualizer.impl.strings;

public class StringPair {

	private static final String EMPTY_STRING = "";

	String key;
	String value;
	
	public StringPair(String aKey, String aValue) {
		key = aKey;
		value = aValue;
	}
	
	public StringPair(char character, String aValue) {
		key = EMPTY_STRING + character;
		value = aValue;
	}
}
