package com.ibm.java.diagnostics.memory.analyzer.was.query.wlm;

/**
 * A factory for returning an implementation of the IWLM interface.
 * 
 *
 */
public class WLMFactory {
	/**
	 * Set once in the static block and shared by every caller; it is never replaced later.
	 */
	private static final IWLM _impl;
	
	static {
		// We don't currently look for the implementation of the interface, simply
		// return the basic implementation.
		_impl = new NoWLMImplementation();
	}

	/**
	 * Return an implementation of the IWLM interface.
	 * 
	 * @return an implementation of IWLM
	 */
	public static IWLM getWLMImpl() {
		// Always returns the same NoWLMImplementation instance, so isAvailable() is false for
		// every caller.
		return _impl;
	}
}
