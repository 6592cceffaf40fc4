/*
 * Sub-context with an int ID, unlike IContext's String ID, plus info text.
 */
package com.ibm.java.diagnostics.utils;

public interface ISubContext {

	public int getID();
	
	public String getContextInfo();
	
}
