package com.ibm.java.diagnostics.common.util.logging;

import java.text.MessageFormat;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Picks one LogManager at class load time, from the first contributed logging extension or else
 * the JVM default, and hands out Loggers from it.
 */
public class LogFactoryImpl {
	
	/**
	 * The extension point ID for the log manager extension.
	 */
	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.common.extensions.logging"; //$NON-NLS-1$
	
	/**
	 * The attribute corresponding to the class.
	 */
	private static final String CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * The LogManager used to construct Loggers.
	 *
	 */
	private static LogManager masterLogManager = null;
	
	/**
	 * The LogManagerFactory 
	 *
	 */
	
	private static LogManagerFactory logManagerFactory = null;
	
	static {
		// Variables to save info messages that should be displayed after
		// static initialization is complete
		boolean logNoLogManagerAvailable = false;
		// Messages are held in flags and written only after a manager is chosen, so they go
		// through the manager that ends up in use.
		boolean logTooManyLogManagersAvailable = false;
		boolean logExceptionThrownWhileFindingLogger = false;
		Exception thrownWhileFindingLogger = null;
		String logManagerName = null;
		
		// Get a LogManager
		if (null == masterLogManager) {
			IExtension[] extentions = getExtensions();
			
			// If no extensions are available then fall back to the default settings
			// for Java Logging.
			if ((extentions == null) || (extentions.length == 0)) {				
				logNoLogManagerAvailable = true;
			} else {
				if (extentions.length > 1) {
					// Only the first extension is used; the rest are ignored apart from this
					// message.
					logTooManyLogManagersAvailable = true;
				}
								
				// Use first LogManager found
				try {
                    IConfigurationElement configElements[] = extentions[0].getConfigurationElements();
                    for (IConfigurationElement e : configElements) {
                        if (null != e.getAttribute(CLASS)) {
                            // Only the first configuration element with a class attribute is used;
                            // a class that is not a LogManagerFactory throws ClassCastException,
                            // caught below.
                            Object o = e.createExecutableExtension(CLASS);
                            logManagerFactory = (LogManagerFactory)o;
                            masterLogManager = logManagerFactory.getLogManager();
                            logManagerName = e.getAttribute(CLASS);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves masterLogManager null, so the default manager is used.
                    logExceptionThrownWhileFindingLogger = true;
                	thrownWhileFindingLogger = e;
                }
			}
		}
		
		// Fall back to vanilla java logging
		if (null == masterLogManager) {
			// Also reached when the factory returned null.
			masterLogManager = LogManager.getLogManager();
		}
		
		// Log an info if necessary			
		String name = LogFactoryImpl.class.getName();
		Logger initializationLogger = masterLogManager.getLogger(name);
		if (initializationLogger == null) {
			// The chosen manager may not know this name; Logger.getLogger always returns a logger.
			initializationLogger = Logger.getLogger(name);
		}		
			
		if (logNoLogManagerAvailable) {
			initializationLogger.fine("No log managers available. Using default log manager settings."); //$NON-NLS-1$
		}
		
		if (logTooManyLogManagersAvailable) {
			initializationLogger.fine (MessageFormat.format("More than one log manager available. Using first logger: {0}", logManagerName)); //$NON-NLS-1$
		}
		
		if (logExceptionThrownWhileFindingLogger) {
			initializationLogger.severe(MessageFormat.format("Exception thrown during log manager initialization: {0}",thrownWhileFindingLogger)); //$NON-NLS-1$
		}
		
		// logManagerName stays null when the default manager is used.
		initializationLogger.fine (MessageFormat.format("Using log manager: {0}", logManagerName)); //$NON-NLS-1$
	}
	
	/** 
	 * @return array of contributing extensions and null when not available
	 */
	private static IExtension[] getExtensions() {
		// Returns null outside a running platform registry or when the extension point is not
		// declared.
		IExtension[] extensions = (IExtension[]) null;
		
		if (null == extensions) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (null != registry) {
				IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT);
				if (null != extensionPoint) {
					extensions = extensionPoint.getExtensions();
				}
			}
		}
		
		return extensions;
	}
	
	/**
	 * Returns the master manager's logger for the class name, falling back to the JVM default
	 * logger when the manager has none; never null.
	 */
	public static Logger getTrace (Class<?> classToTrace) {
		// Create logger using the master manager		
		Logger logger = masterLogManager.getLogger(classToTrace.getName());
		
		// Just in case the logger ends up being null assign the logger to the default log manager logger
		if (logger==null) {
			logger = Logger.getLogger(classToTrace.getName());
		}
		
		return logger;
	}
	
	public static void reset() {
		// When no factory was loaded the default manager is in use, and it is reset itself.
		if (null == logManagerFactory) {
			masterLogManager.reset();
			return;
		}
		logManagerFactory.reset();
		masterLogManager = logManagerFactory.getLogManager();
	}

}
