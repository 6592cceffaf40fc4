package com.ibm.java.diagnostics.visualizer.impl.factory;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Static access point for loggers. One LogManager, taken from the current LogManagerFactory, is
 * shared by every caller in the process.
 */
public class LogFactory {

	private static LogManager masterLogManager = null;
	private static LogManagerFactory logManagerFactory = null;
	
	/**
	 * set the logger manager factory and obtains the log manager
	 * from the factory.
	 * @param factory
	 */
	public static void setMasterLogManagerFactory( LogManagerFactory factory )
	{
		logManagerFactory = factory;
		// The factory must be non-null. The manager is fetched at once, so a later change inside
		// the factory is seen only after reset().
		masterLogManager = factory.getLogManager();
		
	}
	
	/**
	 * Returns a log or a default logger for the specified class. 
	 * 
	 * @param classToTrace Class to be logged.
	 * @return Logger or a default logger for the specified class.
	 */
	public static Logger getTrace( Class<?> classToTrace )
	{	
		// On first use with no factory set, falls back to StandardLogManagerFactory.
		if ( masterLogManager == null )
		{
			setMasterLogManagerFactory(new StandardLogManagerFactory() ); 
		}
		
		// if possible, we want to return the correct logger because that will mean that it is correctly
		// configured.
		Logger logger = ( masterLogManager == null ) ? null : masterLogManager.getLogger( classToTrace.getName() );
		
		// If the manager has no logger under that name, Logger.getLogger creates or returns one
		// from the global LogManager.
		if ( logger == null ) {
			logger = Logger.getLogger( classToTrace.getName() );
		}
		
		return logger;
	}
	
	/**
	 * Resets the log manager factory, using a standard log manager factory if none is set.
	 */
	public static void reset() { 
		if ( logManagerFactory == null )
		{
			setMasterLogManagerFactory(new StandardLogManagerFactory() ); 
		}
		// The factory is reset before its manager is re-read, because reset may replace the
		// manager it returns.
		logManagerFactory.reset();
		masterLogManager = logManagerFactory.getLogManager();
	}
}
