package com.ibm.java.diagnostics.core;

import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * A means to access Java core API's Loggers.
 *
 */
public class LoggerFactory {

	/**
	 * The set of supported loggers we provide facilities for.
	 */
	public static enum loggers {

		/** The logging namespace for the Editors API */
		EDITORS("com.ibm.java.diagnostics.idde.editors"),
		/** The logging namespace for the Views API */
		VIEWS("com.ibm.java.diagnostics.idde.views"),
		/** The logging namespace for the Plugin author Navigator API */
		PD_NAVIGATOR("com.ibm.java.diagnostics.idde.pdnavigator"),
		/** The logging namespace for the Plugin Manager API */
		PLUGINMGR("com.ibm.java.diagnostics.idde.pluginmgr"),
		/** The logging namespace for the wizards API */
		WIZARDS("com.ibm.java.diagnostics.idde.wizards"),
		/** The logging namespace for the IDDE API */
		GLOBAL("com.ibm.java.diagnostics.idde"),
		/** The logging namespace for core API services */
		SERVICES("com.ibm.java.diagnostics.idde.services"),
		/** The logging namespace for jobs API */
		JOBS("com.ibm.java.diagnostics.idde.jobs"),
		/** The logging name space for security */
		SECURITY("com.ibm.java.diagnostics.idde.security"),
		/** The logging name space for preferences */
		PREFERENCES("com.ibm.java.diagnostics.idde.preferences"),
		/** The logging name space for file management */
		FILE_MANAGEMENT("com.ibm.java.diagnostics.idde.core.file"),
		/** The logging name space for the cache */
		CACHE("com.ibm.java.diagnostics.idde.core.cache"),
		/** The config logging namespace for dtfj DataProviders*/
		DTFJ("com.ibm.dtfj.log"),
		/** The logging namespace for the Memory Analyzer Plugins */
		MA_PLUGINS("com.ibm.java.diagnostics.mabridge"),
		/** The logging namespace for the Commands API */
		COMMANDS("com.ibm.java.diagnostics.commands"),
		/** The logging namespace for the Command line API */
		COMMANDLINE("com.ibm.java.diagnostics.idde.view");

		/**
		 * Resolved once per constant when the enum is initialised, so every caller shares the same
		 * Logger instance.
		 */
		private final Logger logger;

		/**
		 * Construct the enum containing the Logger
		 * @param logger
		 */
		loggers(String logger) {
			// Logger.getLogger returns the same named logger that any other code asking for this
			// name gets, so levels and handlers set elsewhere apply here too.
			this.logger = Logger.getLogger(logger);
		}

		/**
		 * The Logger object to use.
		 * @return The Logger for this item.
		 */
		public Logger getLogger() {
			return this.logger;
		}
	}

	/**
	 * Request a logger for a namespace
	 * @param logger This must be from the list of loggers.
	 * @return The Java core logger that can be called.
	 */
	public static Logger getLoggerFor(loggers logger)
	{
		return logger.getLogger();
	}
	/**
	 * Used to add a Handler to the Logger used in the IDDE Core API.
	 * 
	 * Note: Care should be taken when adding handlers.
	 * 
	 * @param l The Handler to add to the Logger
	 */
	public static void addHandler(Handler l) {
		// Handlers go on the GLOBAL logger only; loggers whose names sit below it pass records up
		// to it through the usual parent chain.
		getLoggerFor(loggers.GLOBAL).addHandler(l);
	}
	
	/**
	 * Used to remove a Handler to the Logger used in the IDDE Core API.
	 * 
	 * Note: This is used for removing handlers previously added with {@link #addHandler(Handler)}
	 * 
	 * @param l The Handler to remove to the Logger
	 */
	
	public static void removeHandler(Handler l) {
		// Only removes a handler that is the same instance as one passed to addHandler.
		getLoggerFor(loggers.GLOBAL).removeHandler(l);
	}
}
