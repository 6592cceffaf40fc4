package com.ibm.java.diagnostics.common.util.logging;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogFactoryImpl {
	/**
	 * Set in the static initializer and replaced by reset; getTrace assumes it is never null.
	 */
	private static LogManager masterLogManager = null;

	static {
		// These flags and fields are never set in this block, so the warnings below are not
		// issued.
		boolean logNoLogManagerAvailable = false;
		boolean logTooManyLogManagersAvailable = false;
		boolean logExceptionThrownWhileFindingLogger = false;
		Exception thrownWhileFindingLogger = null;
		String logManagerName = null;
		
		
			if (masterLogManager == null) {
				masterLogManager = LogManager.getLogManager();
			}
		

		// Set up a logger for use while initializing the rest of the logging package.
		String name = LogFactoryImpl.class.getName();
		// Reuses a logger already registered under this class name, so configuration applied to it
		// is kept.
		Logger initializationLogger = masterLogManager.getLogger(name);		
		if (initializationLogger == null) {			
			initializationLogger = Logger.getLogger(name);
		}


			if (logNoLogManagerAvailable)
				initializationLogger.warning("No log managers available. Using default log manager settings.");
			if (logTooManyLogManagersAvailable)
				initializationLogger.warning(MessageFormat.format("More than one log manager available. Using first logger: {0}", logManagerName));
			if (logExceptionThrownWhileFindingLogger)
				initializationLogger.severe(MessageFormat.format("Exception thrown during log manager initialization: {0}", thrownWhileFindingLogger));


		// Output the version statement.
		
		 try{
		     // Any failure here, such as a missing bundle or key, is caught and logged as a
		     // warning so class loading still succeeds.
		     ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.java.diagnostics.common.util.logging.version");
		     String versionStatement= bundle.getString("version.statement");
		     initializationLogger.finest(versionStatement);
		     
		     // Publish the client version as a system property.
		     String version = bundle.getString("version");
		     // The version is published only if both bundle keys resolve; otherwise the property
		     // stays unset.
		     System.setProperty("Health.Center.client.version", version);
		     
		 } catch (Throwable e1){
		     initializationLogger.warning(e1.toString());    	                 
		 }
	}

	
	/**
	 * Obtain a Logger of java.util.logging.Logger configured for use with the
	 * calling class. If no logger is defined, a new one will be instantiated.
	 * 
	 * @param   classToTrace  the class that is using the Logger
	 * @return  the logger to use.
	 */
	public static Logger getTrace(Class<?> classToTrace) {
		// Looks in the cached manager first; Logger.getLogger registers a new logger when none
		// exists.
		Logger logger = masterLogManager.getLogger(classToTrace.getName());		
		if (logger == null) {
			logger = Logger.getLogger(classToTrace.getName());
		}

		return logger;
	}
	/**
	 * Reset the log manager and refresh the cached instance.
	 */
	public static void reset() {
		// Reset clears handlers and levels on every logger; the manager is then fetched again to
		// refresh the cached field.
		LogManager.getLogManager().reset();
		masterLogManager = LogManager.getLogManager();
		
	}


}
