package com.ibm.java.diagnostics.common.util.logging.impl;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Supplies loggers from the master log manager.
 */
public class LogFactoryImpl {

	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.common.extensions.logging";

	private static LogManager masterLogManager = null;

	static {
		// These three flags are never set to true here, so the warning and severe messages below
		// are never written.
		boolean logNoLogManagerAvailable = false;
		boolean logTooManyLogManagersAvailable = false;
		boolean logExceptionThrownWhileFindingLogger = false;

		Exception thrownWhileFindingLogger = null;
		String logManagerName = null;

		if (LogFactoryImpl.masterLogManager == null) {
			LogFactoryImpl.masterLogManager = LogManager.getLogManager();

		}
		String name = LogFactoryImpl.class.getName();

		// A logger already registered under this class name is reused; otherwise one is created
		// through Logger.getLogger.
		Logger initializationLogger = LogFactoryImpl.masterLogManager.getLogger(name);
		if (initializationLogger == null) {
			initializationLogger = Logger.getLogger(name);
		}

		if (logNoLogManagerAvailable) {
			initializationLogger.warning("No log managers available. Using default log manager settings.");
		}

		if (logTooManyLogManagersAvailable) {
			initializationLogger.warning(MessageFormat.format("More than one log manager available. Using first logger: {0}", logManagerName));
		}

		if (logExceptionThrownWhileFindingLogger) {
			initializationLogger.severe(MessageFormat.format("Exception thrown during log manager initialization: {0}", thrownWhileFindingLogger));
		}

		// logManagerName is never assigned, so this always formats the value as null.
		initializationLogger.fine(MessageFormat.format("Using log manager: {0}", logManagerName));

		// Hook into the platform's Eclipse 4 logging framework
		try {
			//check for ISA
			Bundle isaBundle = Platform.getBundle("com.ibm.java.diagnostics.healthcenter.isa.adaptor");
			// The platform handler is only installed when the ISA adaptor bundle is absent.
			if (isaBundle == null) {

				final ILog platformLogger = Platform.getLog(Platform.getBundle("com.ibm.java.diagnostics.common.util"));
				if (platformLogger != null) {
					// The handler goes on the root logger (empty name), so records from every
					// logger that passes them up to its parents reach the platform log.
					LogFactoryImpl.masterLogManager.getLogger("").addHandler(
							new Handler() {

								@Override
								public void close() {
									// Do nothing!
								}

								@Override
								public void flush() {
									// Do nothing!
								}

								private boolean shouldLog(Level level) {
									// Levels are compared by identity, so only the three standard
									// constants pass; FINE and below, and custom Level instances,
									// are dropped.
									if (level == Level.SEVERE || level == Level.WARNING || level == Level.INFO) {
										return true;
									}
									return false;
								}

								private int level(Level level) {
									if (level == Level.SEVERE) {
										return IStatus.ERROR;
									} else if (level == Level.WARNING) {
										return IStatus.WARNING;
									} else if (level == Level.INFO) {
										return IStatus.INFO;
									}
									// Unreachable for records filtered by shouldLog, but any
									// unmatched level would map to INFO.
									return IStatus.INFO;
								}

								@Override
								public void publish(LogRecord record) {
									if (shouldLog(record.getLevel())) {
										// The message is passed with its parameters filled in,
										// and the logger name becomes the status plug-in id.
										platformLogger.log(new Status(level(record.getLevel()), record.getLoggerName(), new SimpleFormatter().formatMessage(record), record.getThrown()));
									}
								}

							});
				}

			}
		} catch (Throwable t) {
			// Expected to fail if we don't have an Eclipse 4 platform
		}
	}

	/**
	 * Returns the list of extensions to this point.
	 * 
	 * @return the extensions, or null if the registry or extension point is unavailable
	 */
	private static IExtension[] getExtensions() {
		// Starts null on every call, so the check below always runs and nothing is cached.
		IExtension[] extensions = null;

		if (extensions == null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT);
				if (extensionPoint != null) {
					extensions = extensionPoint.getExtensions();
				}
			}
		}
		return extensions;
	}

	/**
	 * Find a logger for the given class.
	 * 
	 * @param classToTrace class to trace.
	 * @return The logger for the class.
	 */
	public static Logger getTrace(Class<?> classToTrace) {
		// Falls back to Logger.getLogger, which registers a new logger when the master manager has
		// none by that name.
		Logger logger = masterLogManager.getLogger(classToTrace.getName());
		if (logger == null) {
			logger = Logger.getLogger(classToTrace.getName());
		}
		return logger;
	}

	public static void reset() {
		// Resetting drops all handlers, including the platform handler added during static
		// initialization, and it is not re-added.
		LogManager.getLogManager().reset();
		masterLogManager = LogManager.getLogManager();
	}
}
