package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper.Type;

import java.util.List;

/**
 * A parsed attribute path "a.b.c": the references to follow (a, b), the last attribute (c) and
 * the value type found for it, NULL until one is found.
 */
public class ReturnResult {
	private List<String> attrs;
	private String attr;
	/**
	 * Starts at NULL, so a caller can tell a path whose type was never set.
	 */
	private Type type = Type.NULL;

	/**
	 * The list is stored, not copied, so later changes to it show through getAttrs.
	 */
	public ReturnResult(List<String> attrs, String attr) {
		this.attrs = attrs;
		this.attr = attr;
	}

	public List<String> getAttrs() {
		return attrs;
	}

	public String getAttr() {
		return attr;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
