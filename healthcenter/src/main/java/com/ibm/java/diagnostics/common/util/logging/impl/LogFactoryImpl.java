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
 * Hands out java.util.logging loggers for classes and, at class load, may route root-logger
 * records of level INFO and above to the platform log.
 */
public class LogFactoryImpl {

	/**
	 * Set during static initialization and replaced by reset(); getTrace reads whatever manager is
	 * current.
	 */
	private static LogManager masterLogManager = null;

	// Extension point for gathering OSGi extensions that can provide
	// an implementation of logging resources.
	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.common.extensions.logging"; //$NON-NLS-1$

	/**
	 * Find the extensions that have been registered for providing
	 * log routing.
	 * 
	 * @return the extensions registered at the logging extension point,
	 * or null if none could be found.
	 */
	private static IExtension[] getExtensions(){
		// A local starting as null, so every call queries the extension registry afresh.
		IExtension[] loggingProviderExtensions = null;
		
		if (loggingProviderExtensions == null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// Outside a running platform the registry can be null, in which case null is returned.
			if (registry != null) {
				IExtensionPoint point = registry.getExtensionPoint(EXTENSION_POINT);
				if (point != null) {
					loggingProviderExtensions = point.getExtensions();
				}
			}
		}
		
		return loggingProviderExtensions;
	}

	static {
		// This allows for warning logging during startup.  There are
		// variables that can be used to log the supported warnings.
		boolean logNoLogManagerAvailable = false;
		// These flags start false and nothing in this initializer sets them, so only the final
		// fine message below is logged, with a null manager name.
		boolean logTooManyLogManagersAvailable = false;
		boolean logExceptionThrownWhileFindingLogger = false;
		Exception thrownWhileFindingLogger = null;
		String logManagerName = null;

		if (masterLogManager == null) {
			// Always the JVM-wide LogManager, since the field is null when the class initializes.
			masterLogManager = LogManager.getLogManager();
		}

		// Create the logger for capturing any errors that occur during
		// log manager initialization.  If a logger could not be found,
		// create one.
		String name = LogFactoryImpl.class.getName();
		// Reuse a logger already registered under this class's name before creating one through
		// Logger.getLogger.
		Logger initializationLogger = masterLogManager.getLogger(name);
		if (initializationLogger == null)
			initializationLogger = Logger.getLogger(name);

		// LOGGING ERROR MESSAGES AND WARNINGS AS NECESSARY
		if (logNoLogManagerAvailable)
			initializationLogger
					.warning("No log managers available. Using default log manager settings.");
		if (logTooManyLogManagersAvailable)
			initializationLogger.warning(MessageFormat.format(
					"More than one log manager available. Using first logger: {0}", 
					logManagerName));
		if (logExceptionThrownWhileFindingLogger)
			initializationLogger
					.severe(MessageFormat
							.format("Exception thrown during log manager initialization: {0}",
									thrownWhileFindingLogger));
		// ALWAYS LOG THE USED LOG MANAGER
		initializationLogger.fine(MessageFormat.format(
				"Using log manager: {0}", logManagerName));
		
		// Unless the ISA adaptor bundle is present, forward severe, warning and
		// info records from the root logger to the platform log
		try {
			// When the adaptor bundle is installed, no handler is added and root records stay out
			// of the platform log.
			Bundle bundle = Platform.getBundle("com.ibm.java.diagnostics.healthcenter.isa.adaptor");
			if (bundle == null) {
				// Log entries go under this bundle's log; if that log is null, nothing is
				// forwarded.
				ILog logger = Platform.getLog(Platform.getBundle("com.ibm.java.diagnostics.common.util"));
				if (logger != null) {
					// Handler on the root logger, so it sees records that propagate up from every
					// logger under this manager.
					masterLogManager.getLogger("").addHandler(new Handler() {
						@Override
						public void close() {
						}
						@Override
						public void flush() {
						}
						private boolean shouldLog(Level l) {
							// FINE and lower levels are dropped so the platform log only receives
							// INFO, WARNING and SEVERE.
							if (l == Level.SEVERE || l == Level.WARNING || l == Level.INFO) {
								return true;
							}
							return false;
						}
						private int level(Level l) {
							// Maps SEVERE to ERROR, WARNING to WARNING and everything else to
							// INFO; for example, a WARNING record becomes a WARNING status.
							return (l == Level.SEVERE
									? IStatus.ERROR
									: (l == Level.WARNING
											? IStatus.WARNING
											: (l == Level.INFO 
													? IStatus.INFO 
													: IStatus.INFO)));
						}
						@Override
						public void publish(LogRecord record) {
							if (shouldLog(record.getLevel())) {
								// The logger name is used as the status plugin id, and the
								// message is passed with its parameters filled in.
								logger.log(new Status(level(record.getLevel()), record.getLoggerName(), new SimpleFormatter().formatMessage(record), record.getThrown()));
							}
						}
					});
				}
			}
		} catch (NoClassDefFoundError e) {
			// do nothing (intentionally)
		}
	}

	public static Logger getTrace(Class<?> classToTrace) {
		// Looks up an existing logger by the class's fully qualified name first so a configured
		// logger is reused.
		Logger logger = masterLogManager.getLogger(classToTrace.getName());
		
		if (logger == null) {
			logger = Logger.getLogger(classToTrace.getName());
		}
		
		return logger;
	}
	
	public static void reset() {
		// Reset drops all handlers, including the platform-log handler added at class load, and it
		// is never reinstalled.
		LogManager.getLogManager().reset();
		// Re-read so later getTrace calls use the current JVM-wide manager.
		masterLogManager = LogManager.getLogManager();
	};
}
