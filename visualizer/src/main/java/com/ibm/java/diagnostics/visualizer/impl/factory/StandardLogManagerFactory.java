/*
 * Finds a java.util.logging properties file, rewrites its file handler pattern to an absolute
 * path, and loads the result into the JVM-wide LogManager. getLogManager and reset both run the
 * same static initialize(), which picks a resource name from system properties and opens it as a
 * file or classpath resource. It then passes the stream through manipulateLogFileInStream and on
 * to initialize(InputStream), which reads the configuration and attaches to each root handler the
 * formatter and filter classes named for that handler. The resulting manager is held in one static
 * field, so all instances of this factory share it.
 */
package com.ibm.java.diagnostics.visualizer.impl.factory;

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

@SuppressWarnings("nls")
public class StandardLogManagerFactory extends LogManagerFactory {

        private static final String JAVA_UTIL_LOGGING_CONFIG_FILE = "java.util.logging.config.file";
        private static final String JAVA_UTIL_LOGGING_FILE_HANDLER_PATTERN = "java.util.logging.FileHandler.pattern";
        private static final String FILTER = ".filter";
        private static final String FORMATTER = ".formatter";
        private static final String DEBUG = "DEBUG";
        private static final String PERFORMANCE = "PERF";
        private static final String LOGGING_PROPERTIES = "logging.properties";
        private static final String TRACE_PROPERTIES = "trace.properties";
        private static final String PERFORMANCE_PROPERTIES = "perftrace.properties";
        /**
         * Set only inside initialize(InputStream) with a non-null stream; if no configuration can
         * be opened it stays null, getLogManager returns null, and each later call retries
         * initialization.
         */
        private static LogManager logManager = null;

        @Override
        public void reset() {
        	// Clears the held manager and repeats the whole lookup, so a changed system property
        	// or edited file takes effect.
        	initialize();
        	
        }
        
        @Override
        public LogManager getLogManager()
        {
        	if (logManager == null)
        	{
        		initialize();
        	}
        	return logManager;
        }
        
        /**
         * Initializes the LogManager.
         */
        private static boolean initialize()
        {
                boolean successful = false;
                // Cleared first so that a failed lookup leaves no manager from an earlier run in
                // place.
                logManager = null;
                
                InputStream loggingPropertiesStream = null;
               
                // first, check system property
                String configFileProperty = System.getProperty(JAVA_UTIL_LOGGING_CONFIG_FILE);
                String loggingResourceName = null;
                
                // Resource choice, in priority order: an explicit java.util.logging.config.file
                // value, then trace.properties if DEBUG is set, then perftrace.properties if PERF
                // is set, else logging.properties. Only the presence of DEBUG or PERF matters, not
                // their value; for example, -DDEBUG=false still selects trace.properties.
                if (configFileProperty != null) {
                        loggingResourceName = configFileProperty;
                        
                } else  if (System.getProperty(DEBUG) != null) {
                        loggingResourceName = TRACE_PROPERTIES;
                        
                } else if (System.getProperty(PERFORMANCE) != null){
                        loggingResourceName = PERFORMANCE_PROPERTIES;
                } else {
                        loggingResourceName = LOGGING_PROPERTIES;               
                }
                
                // A relative name resolves against the working directory; an absolute path from
                // the config-file property is used as is.
                File file = new File(loggingResourceName); 
                    			
                try {
                        if (file.exists()) {
                                loggingPropertiesStream = new FileInputStream(file);
                        }
                        
                } catch (IOException e) {
                        loggingPropertiesStream = null;
                }
                
                // fall back to a classpath resource of the same name if no file was found
                if (loggingPropertiesStream == null) {
                    try {
              
                    // Class.getResource resolves a name without a leading slash relative to the
                    // package of LogManagerFactory, so the default names are looked up beside that
                    // class on the classpath.
                    URL loggingResourceUrl = LogManagerFactory.class.getResource(loggingResourceName);
                    if (loggingResourceUrl != null) {
                        loggingPropertiesStream = loggingResourceUrl.openStream();
                    }
                    } catch (IOException e) {
                        loggingPropertiesStream = null;
                    }
                }

                if (loggingPropertiesStream != null) {
                        
                        try { 
	                        // Properties.load inside manipulateLogFileInStream consumes the
	                        // original stream fully, and that stream is closed here; only the
	                        // rewritten in-memory copy reaches the LogManager.
	                        InputStream manipulatedStream = manipulateLogFileInStream(loggingPropertiesStream);
	                        loggingPropertiesStream.close();
	                        successful = initialize(manipulatedStream);
	                        if (manipulatedStream != null)
	                        	manipulatedStream.close();
                        } catch (IOException e) {
                            System.out.print(e);
                        }
                }

                if (loggingPropertiesStream == null) {
                        System.err.println(MessageFormat.format("", loggingResourceName));
                }
                
                return successful;
        }
        
        private static InputStream manipulateLogFileInStream(InputStream temp)throws IOException
        {
        	InputStream newStream = temp;
            Properties properties = new Properties(); 
            properties.load(temp);
            
            String fileName = properties.getProperty(JAVA_UTIL_LOGGING_FILE_HANDLER_PATTERN);
            
            if ( fileName != null ) { 
            	// Example: with user.home set to /home/u, a pattern of logs/vis%u.log becomes
            	// /home/u/logs/vis%u.log, while an absolute pattern such as /tmp/vis.log is kept
            	// as it is.
            	File logFile = new File( fileName );	
                 	        	
            	// If there is no absolute path for the filename, put the output file in
                // the home directory. 
            	if ( logFile.isAbsolute() == false ) {
            		File homeDirectory = new File( System.getProperty("user.home") );
              
                      // Put the log file in the home directory.
            		logFile = new File(homeDirectory, fileName);
            	}	
            	 	
            	properties.setProperty(JAVA_UTIL_LOGGING_FILE_HANDLER_PATTERN, logFile.getAbsolutePath() );
            }
            		 	
            // store initialized properties into an input stream, remembering to set the "comments" parameter to an empty String.
            ByteArrayOutputStream tempStream =  new ByteArrayOutputStream();
            // Re-serializing the whole property set passes every other key through unchanged; only
            // the pattern entry can differ from the input.
            properties.store(tempStream, "");
            newStream = new ByteArrayInputStream(tempStream.toByteArray());
            
            return newStream;
        }

        /**
         * Initializes this log manager from an arbitrary InputStream
         * 
         * @param configFile the logging.properties file in stream format
         * @return the success of the initialization
         */
        private static boolean initialize( InputStream configFile ) {
        	
        	if ( configFile != null ) {
        		boolean result;

        		try {
                   // getLogManager returns the single JVM-wide manager, and readConfiguration
                   // replaces its existing settings, so this affects every logger in the process,
                   // not only those handed out through LogFactory.
                   logManager = LogManager.getLogManager();
                   logManager.readConfiguration(configFile);
                   result = true;
                } catch (IOException exception) {
                    System.err.println("");
                    exception.printStackTrace();
                    result = false;
                }

                // Handlers are still processed when reading failed, using whatever configuration
                // the manager then holds; the returned result still reports the failure.
                Logger masterLogger = Logger.getLogger("");
                
                Handler [ ] handlers = masterLogger.getHandlers();
               
                for ( int i = 0; i < handlers.length; i++ ) {
                              
                	Handler handler = handlers[i];
                	String handlerName = handler.getClass().getName();
                	                
                	// Keys are built from the handler's class name, for example
                	// java.util.logging.ConsoleHandler.formatter and
                	// java.util.logging.ConsoleHandler.filter.
                	String formatterName = logManager.getProperty(handlerName + FORMATTER);
              
                 	addFormatter( handler, formatterName );
                        
                    String filterName = logManager.getProperty(handlerName + FILTER);
                    
                    addFilter( handler, filterName );
                }

                return result;
        	}

            return false;
        }
        
        private static void addFormatter( Handler handler, String formatterName ) {
            if ( formatterName != null ) {
                try {
                    // The class is loaded by name and needs a public no-argument constructor; any
                    // failure is caught, and the handler keeps the formatter it already had.
                    Formatter formatter = (Formatter)Class.forName(formatterName).newInstance();
                    handler.setFormatter(formatter);
                    
                } catch (Exception e) {
                    System.out.println(MessageFormat.format("", formatterName, e.toString()));
                }
            }
        }
        
        private static void addFilter( Handler handler, String filterName ) {
            if ( filterName != null ) {
                try {
                    // Same rule as addFormatter: a class that cannot be loaded or built leaves the
                    // handler's current filter in place.
                    Filter filter = (Filter)Class.forName(filterName).newInstance();
                    handler.setFilter(filter);

                } catch (Exception e) {
                    System.out.println(MessageFormat.format("", filterName, e.toString()));
                }
            }
        }
}
