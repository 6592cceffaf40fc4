package com.ibm.java.diagnostics.common.util.logging.impl;

import java.util.logging.LogManager;

/**
 * Factory to get the platform specific log manager
 */
public abstract class LogManagerFactory {
	
	/**
	 * Implementations reset their platform log manager.
	 */
	public abstract void reset();
	
	/**
	 * Returns the log manager for the platform.
	 */
	public abstract LogManager getLogManager();

}
