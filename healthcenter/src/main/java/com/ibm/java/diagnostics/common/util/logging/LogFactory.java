package com.ibm.java.diagnostics.common.util.logging;

import java.util.logging.Logger;

/**
 * The log factory class is a toolkit class that is used to acquire a new logger.
 * All loggers are configurable by the program consuming this plugin library using the standard JSE logging configuration files.
 */
public class LogFactory {

	/**
	 * Obtain a Logger of java.util.logging.Logger configured for use with the
	 * calling class. If no logger is defined, a new one will be instantiated.
	 * 
	 * @param   classToTrace  the class that is using the Logger
	 * @return  the logger to use.
	 */
	public static Logger getTrace(Class<?> classToTrace) {
		// Delegates to LogFactoryImpl, whose static initializer runs on first use and caches the
		// log manager.
		Logger logger = LogFactoryImpl.getTrace(classToTrace);
		return logger;
	}

	/**
	 * Reset the log manager
	 */
	public static void reset() {
		// Discards all configured handlers and levels, so loggers fetched earlier lose their
		// output until they are configured again.
		LogFactoryImpl.reset();
	}

}
