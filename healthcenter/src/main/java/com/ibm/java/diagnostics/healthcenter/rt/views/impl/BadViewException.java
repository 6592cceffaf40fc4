package com.ibm.java.diagnostics.healthcenter.rt.views.impl;

/**
 * Views can throw this when something is wrong with their initialisation
 */
public class BadViewException extends Exception {

	/**
	 * The message is expected to explain which view attribute made initialisation fail.
	 */
	public BadViewException(String msg) {
		super(msg);
	}
}
