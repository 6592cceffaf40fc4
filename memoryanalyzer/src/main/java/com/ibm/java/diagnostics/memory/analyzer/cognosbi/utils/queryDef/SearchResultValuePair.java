package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

/**
 * What a search rule found: a link to the object, the text read from it and the number of stack
 * frames walked to reach its owner.
 */
public class SearchResultValuePair {
	public String addr;
	public String text;
	/**
	 * Stays 0 until a rule copies the count from the owner search.
	 */
	public int frames;
}
