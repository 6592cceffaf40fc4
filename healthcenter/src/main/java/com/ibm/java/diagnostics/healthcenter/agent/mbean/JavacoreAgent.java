package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Javacore agent.
 *
 */
public class JavacoreAgent {
    
    /**
     * Token used to enable debug mode via property.
     */
    static final String DEBUG_PROPERTY = "com.ibm.java.diagnostics.healthcenter.agent.debug"; //$NON-NLS-1$
    
    /** Whether to print extra information. */
    public static boolean isDebug = false;
    
    /** Handler used to access command-line options. */
    private HealthCenterOptionHandler handler;
    
    /** Process ID of the monitored JVM, used for logging. */
    private final int processId;
    
    /** A session ID is a unique ID for a single Health Center agent session. */
    @SuppressWarnings("unused")
    private int sessionID;
    
    /** The Logger used by the Agent. */
    private Logger logger;
    
    /** Time interval in seconds between taking Javacores. */
    private int javacoreInterval = 0;
    
    /** Number of Javacores to take in this session. */
    private int numberOfJavacores = 0;
    
    /** Conversion factor between seconds and milliseconds. */
    private static final long SECONDS_TO_MILLIS = 1000;
    
    /**
     * Creates a new instance of a Javacore agent.
     * 
     * @param handler handler used to access command-line options 
     */
    public JavacoreAgent(final HealthCenterOptionHandler handler) {
        this.handler = handler;
        // The pid is read before logging is set up so that log output can be tagged with it.
        this.processId = handler.getPid();
        System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "true");
        // The logger field is never set before this point, so this branch always runs on
        // construction.
        if (logger == null) {
            AgentLogFactory.setPid(processId);
            logger = AgentLogFactory.setUpLogging(getClass());
        }
        // Any value of the debug property, even an empty one, turns debug mode on; it is never
        // turned off here.
        if (System.getProperty(JavacoreAgent.DEBUG_PROPERTY) != null) {
            isDebug = true;
        }

    }
    
    /**
     * Start running the Javacore agent in a new thread.
     */
    public void run() {
        // The thread name comes from the message bundle, so a missing key affects only the name,
        // not the sampling.
        new JavacoreStarterThread(Messages.getString("Javacore.thread.name")).start(); //$NON-NLS-1$
    }
    
    /**
     * Thread that takes Javacores.
     */
    private class JavacoreStarterThread extends Thread {
        
        /**
         * Default constructor.
         * 
         * @param name The name of the thread
         */
        public JavacoreStarterThread(final String name) {
            super(name);
        }

        /**
         * The method executed by the thread, takes Javacores.
         */
        @Override
        public void run() {
            // The property is set again on the worker thread so it reads "true" for the whole run,
            // until the count limit sets it to "false".
            System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "true");
            // Default gap of 20 seconds, used when the configured pause is zero or negative.
            long intervalMillis = 20000;
            javacoreInterval = handler.getJavacorePauseDuration();
            if (javacoreInterval > 0) {
                // The product is long because SECONDS_TO_MILLIS is long; for example 30 seconds
                // gives 30000 milliseconds.
                intervalMillis = javacoreInterval * SECONDS_TO_MILLIS;
            }
            // This logs the interval actually used in seconds, so the default shows as 20 rather
            // than the configured 0.
            String intervalMessage = MessageFormat.format(Messages.getString("Javacore.interval"), intervalMillis / SECONDS_TO_MILLIS); //$NON-NLS-1$
            logger.info(intervalMessage);
            
            numberOfJavacores = handler.getJavacoreCreationNumber();
            // Zero or a negative number means no limit, so the loop below runs until the JVM
            // exits.
            if (numberOfJavacores > 0) {
                String maxMessage = MessageFormat.format(Messages.getString("Javacore.max.number.javacore"), numberOfJavacores); //$NON-NLS-1$
                logger.info(maxMessage);
            }
            
            int javacoreCount = 0;
            
            final int javacoreStartDelay = handler.getJavacoreStartDelay();
            
            // The start delay is in minutes; for example 2 gives 2 * 60 * 1000 = 120000
            // milliseconds before the first interval begins.
            if (javacoreStartDelay > 0) {
                
                String delayMessage = MessageFormat.format(Messages.getString("Javacore.delay.start"), javacoreStartDelay);
                logger.info(delayMessage);
                try {
                    // the start delay is given in minutes
                    Thread.sleep(javacoreStartDelay * 60 * SECONDS_TO_MILLIS);
                } catch (final InterruptedException e) {
                    // An interrupt only cuts the delay short; the loop still starts.
                    logger.log(Level.WARNING, e.getLocalizedMessage());
                }
                
            }
            
            // The sleep comes before the dump, so the first Javacore is taken one interval after
            // the start delay, not straight away.
            while (true) {
                
                try {
                    try {
                        Thread.sleep(intervalMillis);
                    } catch (final InterruptedException e) {
                        // An interrupted sleep is logged and a Javacore is still taken for this
                        // pass.
                        logger.log(Level.WARNING, e.getLocalizedMessage());
                    }
                    
                    // Dumps are only requested on IBM vendor VMs; elsewhere the count still
                    // advances without producing a file.
                    if (System.getProperty("java.vm.vendor").contains("IBM")) {
                        try {
                            final Class<?>[] parameterTypes = {};
                            // Reflection keeps the IBM-only Dump class out of compile-time
                            // dependencies, so the agent still loads on other VMs.
                            Class.forName("com.ibm.jvm.Dump").getDeclaredMethod("JavaDump",parameterTypes).invoke(null, (Object[]) null);}
                        catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }

                    javacoreCount++;
                    // The test is exact equality and the count starts at 1, so a limit of 0 or
                    // less never matches and the loop never returns.
                    if (numberOfJavacores == javacoreCount) {
                        // Clears the running flag only when the configured number of Javacores has
                        // been reached.
                        System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "false");
                        return;
                    }
                } catch (final Exception e) {
                    logger.log(Level.WARNING, e.getLocalizedMessage());
                }
                
                
            }
        }
        
    }
    
}
