/*
 * Abstract supplier of the LogManager that LogFactoryImpl creates its loggers from.
 */
package com.ibm.java.diagnostics.common.util.logging;

import java.util.logging.LogManager;

public abstract class LogManagerFactory {
	
	/** 
	 * Get the logManager
	 */
	public abstract LogManager getLogManager();
	
	/**
	 * LogFactoryImpl calls this, then fetches a fresh manager via getLogManager.
	 */
	public abstract void reset();

}
