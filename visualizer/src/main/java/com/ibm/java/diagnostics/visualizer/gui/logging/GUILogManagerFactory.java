/*
 * Loads a java.util.logging configuration for the visualizer and keeps the resulting JVM-wide
 * LogManager in one static field shared by every instance. A properties source is chosen from
 * system properties, opened from the file system or else from the class path, and its FileHandler
 * pattern is rewritten to an absolute path before being applied. After the configuration is read,
 * each root-logger handler may receive a formatter and a filter named by properties keyed on that
 * handler's class name. getLogManager initializes lazily, while reset always re-reads the
 * configuration.
 */
package com.ibm.java.diagnostics.visualizer.gui.logging;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class GUILogManagerFactory extends LogManagerFactory {
	private static final String	LOGS							 		= "logs"; //$NON-NLS-1$
	private static final String VISUALIZER_PACKAGE						    = "com.ibm.java.diagnostics.visualizer"; //$NON-NLS-1$
	private static final String JAVA_UTIL_LOGGING_CONFIG_FILE				= "java.util.logging.config.file";		//$NON-NLS-1$
	private static final String JAVA_UTIL_LOGGING_FILE_HANDLER_PATTERN		= "java.util.logging.FileHandler.pattern";	//$NON-NLS-1$
	private static final String FILTER										= ".filter";				//$NON-NLS-1$
	private static final String FORMATTER									= ".formatter";				//$NON-NLS-1$
	private static final String DEBUG										= "DEBUG";					//$NON-NLS-1$
	private static final String PERFORMANCE									= "PERF";					//$NON-NLS-1$
	private static final String LOGGING_PROPERTIES							= "logging.properties";	//$NON-NLS-1$
	private static final String TRACE_PROPERTIES							= "trace.properties";		//$NON-NLS-1$
	private static final String PERFORMANCE_PROPERTIES						= "perftrace.properties";	//$NON-NLS-1$
	/**
	 * Static, so every factory instance sees the same value; it is cleared at the start of each
	 * initialize() run and stays null if no properties source could be opened.
	 */
	private static LogManager logManager = null;


	@Override
	public void reset() {

		// Unlike getLogManager, this re-reads the configuration unconditionally, so changes to the
		// properties source or the selecting system properties take effect.
		initialize();
	}

	@Override
	public LogManager getLogManager() {

		// When an earlier attempt found no configuration, the field is still null, so each call
		// retries and may still return null.
		if (logManager == null)
		{
			initialize();
		}
		return logManager;
	}

	/**
	 * The boolean result reports whether readConfiguration succeeded; neither caller in this class
	 * uses it.
	 */
	private static boolean initialize(){
		boolean successful = false;

		logManager = null;
		InputStream loggingPropertiesStream = null;

		String configFileProperty = System.getProperty(JAVA_UTIL_LOGGING_CONFIG_FILE);
		String loggingResourceName = null;

		// Precedence is an explicit config file, then the DEBUG property, then PERF, then the
		// default name; only presence is tested, so DEBUG set to any value wins over PERF.
		if(configFileProperty != null) {
			loggingResourceName = configFileProperty;
		} else if (System.getProperty(DEBUG) != null) {
			loggingResourceName = TRACE_PROPERTIES;
		} else if (System.getProperty(PERFORMANCE) != null) {
			loggingResourceName = PERFORMANCE_PROPERTIES;
		} else {
			loggingResourceName = LOGGING_PROPERTIES;
		}

		// A relative name here resolves against the process working directory.
		File file = new File(loggingResourceName);

		try {
			if(file.exists())
			{
				loggingPropertiesStream = new FileInputStream(file);
			}
		} catch (IOException e) {
			loggingPropertiesStream = null;
		}

		// Fall back to a class path resource of the same name
		if (loggingPropertiesStream == null) {
			try {
					// Class.getResource with a relative name resolves against the package of
					// LogManagerFactory, not this subclass's package.
					URL loggingResourceUrl = LogManagerFactory.class.getResource(loggingResourceName);
					if (loggingResourceUrl != null) {
						loggingPropertiesStream = loggingResourceUrl.openStream();
					}
			} catch (IOException e) {
				loggingPropertiesStream = null;
			}
		}

		// Initialize the logging context from the logging properties stream
		if (loggingPropertiesStream != null) {
			try {
				InputStream manipulatedStream = manipulateLogFileInStream(loggingPropertiesStream);
				// The original stream is fully consumed by the rewrite, so it can be closed before
				// the in-memory copy is applied.
				loggingPropertiesStream.close();
				successful = initialize(manipulatedStream);
				if(manipulatedStream != null)
				{
					manipulatedStream.close();
				}
			} catch (IOException e) {
				System.out.print(e);
			}
		}

		// If a valid logging properties file could not be found, display an error message
		if (loggingPropertiesStream == null) {
			// Reached only when neither the file nor the class path resource could be opened.
			System.err.println(MessageFormat.format("", loggingResourceName)); //$NON-NLS-1$
		}

		return successful;
	}

	/**
	 * Reads the logging properties and makes a relative file handler pattern absolute.
	 *
	 * @param loggingPropertiesStream
	 * @return New InputStream which contains the possibly changed properties.
	 * @throws IOException
	 */
	private static InputStream manipulateLogFileInStream(InputStream loggingPropertiesStream) throws IOException{

		InputStream newStream = loggingPropertiesStream;

		Properties properties = new Properties();
		properties.load(loggingPropertiesStream);

		//Set the log file location
		String fileName = properties.getProperty(JAVA_UTIL_LOGGING_FILE_HANDLER_PATTERN);

		if(fileName != null)
		{
			File logFile = new File(fileName);
			// Absolute patterns skip relocation but are still written back unchanged.
			if(!logFile.isAbsolute())
			{
				/*
				 * If Platform is running (ie. Eclipse mode), put the log file under
				 * <workspace>/logs/com.ibm.java.diagnostics.visualizer.
				 * Else (headless mode) put it under the user's home directory.
				 */
				if(Platform.isRunning() && !new File(fileName).isAbsolute())
				{					
					// The workspace directory is taken from the path portion of the Eclipse
					// instance location URL.
					File workspace = new File(Platform.getInstanceLocation().getURL().getFile());
					File logsDir = new File(workspace, LOGS);
					File healthcenterDir = new File(logsDir, VISUALIZER_PACKAGE);
					// If the directory cannot be created, logFile stays relative and
					// getAbsolutePath below resolves it against the working directory instead.
					if (healthcenterDir.exists() || healthcenterDir.mkdirs()) {
						logFile = new File(healthcenterDir, fileName);
					}
				}
				else
				{
					// For example, a pattern of trace.log with user.home set to /home/user becomes
					// /home/user/trace.log.
					File homeDirectory = new File(System.getProperty("user.home")); //$NON-NLS-1$
					logFile = new File(homeDirectory, fileName);
				}
			}
			properties.setProperty(JAVA_UTIL_LOGGING_FILE_HANDLER_PATTERN, logFile.getAbsolutePath());
		}
		// The original stream has been consumed, so always hand back a fresh copy
		ByteArrayOutputStream tempStream = new ByteArrayOutputStream();

		// store adds header comment lines, which a later load ignores.
		properties.store(tempStream, ""); //$NON-NLS-1$
		newStream = new ByteArrayInputStream(tempStream.toByteArray());
		return newStream;
	}

	private static boolean initialize(InputStream loggingPropertiesStream) {

		if (loggingPropertiesStream != null) {
			boolean result;

			try {
				// getLogManager returns the JVM-wide singleton, so readConfiguration replaces
				// logging settings for the whole process.
				logManager = LogManager.getLogManager();
				logManager.readConfiguration(loggingPropertiesStream);

				result = true;
			} catch (IOException e) {
				System.err.println(""); //$NON-NLS-1$
				e.printStackTrace();

				result = false;
			}

			Logger masterLogger = Logger.getLogger(""); //$NON-NLS-1$
			Handler[] handlers = masterLogger.getHandlers();

			// This loop runs even when readConfiguration failed, applying settings from whatever
			// configuration the manager then holds.
			for (int i = 0; i < handlers.length; i++) {

				Handler handler = handlers[i];
				String handlerName = handler.getClass().getName();

				// For a FileHandler, the key looked up is java.util.logging.FileHandler.formatter.
				String formatterName = logManager.getProperty(handlerName + FORMATTER);
				addFormatter(handler, formatterName);

				String filterName = logManager.getProperty(handlerName + FILTER);
				addFilter(handler, filterName);
			}

			return result;
		}

		return false;
	}

	/*
	 * Initialize the handler with a properties-specified formatter.
	 */
	private static void addFormatter(Handler handler, String formatterName) {
		if (formatterName != null) {
			try {
				// The class needs an accessible no-argument constructor; any failure, including a
				// class that is not a Formatter, is caught and the handler keeps its existing
				// formatter.
				Formatter formatter = (Formatter)Class.forName(formatterName).newInstance();
				handler.setFormatter(formatter);
			} catch (Exception e) {
				System.out.println(MessageFormat.format("", formatterName, e.toString())); //$NON-NLS-1$
			}
		}
	}

	/*
	 * Initialize the handler with a properties-specified filter.
	 */
	private static void addFilter(Handler handler, String filterName) {
		if (filterName != null) {
			try {
				// The same reflective rules apply as for formatters; on any failure the handler
				// keeps its existing filter.
				Filter filter = (Filter)Class.forName(filterName).newInstance();
				handler.setFilter(filter);
			} catch (Exception e) {
				System.out.println(MessageFormat.format("", filterName, e.toString())); //$NON-NLS-1$
			}
		}
	}

}
