/*
 * Holds one stack frame as a tree node; getName returns the constructor text, and isEmpty always
 * reports false.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;

public class ThreadStackNode extends DataImpl {
	private final String detail;

	public ThreadStackNode(String name) {
		super(name);
		detail = name;

	}
	
	public String getName(){
		return detail;
	}

	public boolean isEmpty() {
		return false;
	}
}
