package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

/**
 * One value found under an object: the owner's name, the attribute and its value.
 */
public class QueryResultData {
	private String name;
	private String attribute;
	private String value;

	/**
	 * No value is checked, so any of the three may be null.
	 */
	public QueryResultData(String name, String attribute, String value) {
		this.name = name;
		this.attribute = attribute;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getValue() {
		return value;
	}
}
