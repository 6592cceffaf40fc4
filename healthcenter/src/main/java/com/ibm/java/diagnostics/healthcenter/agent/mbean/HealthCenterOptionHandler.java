/*
 * Resolves the agent's launch settings from a comma-separated options string, optional embedded
 * XML properties, JVM system properties and a properties file found on disk. For most settings an
 * agent option wins, then a system property, then the file. findProperty does the last two steps
 * and copies nonempty file values into system properties. Several getters also write their
 * resolved value back, so JVM-wide system properties act as state shared with later lookups and
 * with other instances. The String[] constructor parses the pid and options, turns XML properties
 * into system properties and caches port, delay, flag and SSL values. validateOptions and
 * validateHCProperties check values against ranges, enum names and existing files or directories,
 * logging each bad entry.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.EventCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instance state is filled in two ways: eagerly by populateProperties when built from agent
 * arguments, or lazily by getters that cache level, agentPath and props after their first
 * successful lookup.
 */
public class HealthCenterOptionHandler {
	
	/**
	 * Passed in, or made by AgentLogFactory; the static helpers take it as a parameter instead, so
	 * static validation can run without an instance.
	 */
	private final Logger logger;		// not static
	
	/* Single-word agent options */
	private static final String KEEP_DEFAULT_TRACE 		= "keepDefaultTrace"; 
	/**
	 * Recognised only as a whole option word; isKeepAlive compares it exactly against each stored
	 * option.
	 */
	private static final String KEEP_ALIVE 				= "keepAlive";
	/**
	 * When present, isDynamicOverride sets the leave-dynamic-trace property to "true".
	 */
	private static final String DYNAMIC_TRACE 			= "dynamicTrace" ;

	/* Health Center properties system property prefix */
	public final static String HEALTH_CENTER_PROPERTY_PREFIX = "com.ibm.java.diagnostics.healthcenter.";
	
	/* Health Center properties capabilities prefix */
	public final static String CAPABILITY_PROPERTY_PREFIX = "com.ibm.diagnostics.healthcenter.capability.";
	
	/* Override property: don't use default agent trace config. */
	private static final String DEFAULT_TRACE_OVERRIDE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "leave.default.trace";   

	/* Override property: leave dynamic trace. */ 
	private static final String NODYNAMIC_TRACE_OVERRIDE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "leave.dynamic.trace";
		
	/* Data collection level; defaults to FULL */
	private static final String DATA_COLLECTION_LEVEL_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "data.collection.level";
		
	/**
	 * getAgentPath overwrites this property with the resolved absolute directory, which may be the
	 * jre subdirectory rather than the given path.
	 */
	public final static String AGENT_PATH_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.path";
		
	/* Health Center config override property */
	public final static String CONFIG_OVERRIDE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "config";
	 
	/** The default name of the agent properties file. */
	private static final String HEALTHCENTER_PROPERTIES_FILE_NAME = "healthcenter.properties";
	
	/* Circular buffer size */
	private final static String MAX_CIRCULAR_BUFFER_SIZE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.bufferSize";
	
	/* Stack trace capture depth */
	private final static String STACK_TRACE_DEPTH = HEALTH_CENTER_PROPERTY_PREFIX + "stack.trace.depth"; 

	/* Allow client set a lower allocation threshold value for the data collector */
	private final static String ALLOCATION_THRESHOLD_LOW = HEALTH_CENTER_PROPERTY_PREFIX + "allocation.threshold.low"; 
	
	/* Allow client set a high allocation threshold value for the data collector */
	private final static String ALLOCATION_THRESHOLD_HIGH = HEALTH_CENTER_PROPERTY_PREFIX + "allocation.threshold.high";
	
	/* Thread collection interval */
	private final static String THREAD_COLLECTION_INTERVAL = HEALTH_CENTER_PROPERTY_PREFIX + "thread.collection.interval"; 
	
	/* Stack depth used for thread samples in headless. */
	private final static String THREAD_STACK_DEPTH = HEALTH_CENTER_PROPERTY_PREFIX + "thread.stack.depth";

	/* Directories inside SDK */
	public static final String JRE = "jre";
	public static final String LIB = "lib";
	
	/**
	 * The string "true"; populateProperties compares against it case-sensitively, so "TRUE" does
	 * not switch a flag on there even though validateHCProperties accepts any case.
	 */
	private static final String TRUE = Boolean.TRUE.toString();
	
	private static final String JAVA_HOME = "java.home";

	private static final String PORT_ARGUMENT = "port";
	private static final String LEVEL_ARGUMENT = "level";
	private static final String TRANSPORT_ARGUMENT = "transport";
	public static final String PATH_ARGUMENT = "path";
	private static final String EVENT_ARGUMENT = "event";
	private static final String EVENT_COLLECTION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "data.collection.event";
	private static final String JAVACORE_PAUSE_DURATION = HEALTH_CENTER_PROPERTY_PREFIX + "javacore.pause.duration";
	private static final String JAVACORE_NUMBER = HEALTH_CENTER_PROPERTY_PREFIX + "javacore.number";
	private static final String JAVACORE_START_DELAY = HEALTH_CENTER_PROPERTY_PREFIX + "javacore.delay.start";
	
	/**
	 * Inclusive upper bound given to checkNumberRange; 0 is also accepted as a port.
	 */
	private static final int MAX_PORT = 65535;
	
	/**
	 * Kept in startPort when no valid port option or port property is found.
	 */
	private static final int DEFAULT_START_PORT = 1972;
	
	/** The system property to identify the location of a healthcenter.properties file */ 
	public final static String CONFIG_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.properties.file";
	
	/**
	 * Filled by populateProperties from the authentication file property; stays null when neither
	 * a system property nor the file sets it.
	 */
	private String autheFile = null;

	/* ssl properties file for authentication */
	public final static String AUTHENTICATION_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.authentication.file";
	
	private String authoFile = null;
	
	/* ssl properties file for authorization */
	public final static String AUTHORIZATION_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.authorization.file";
	
	private String sslKeystore = null;

	/* ssl keystore location override property */
	public final static String SSL_KEYSTORE_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.keyStore";
	
	private String sslKeystorePassword = null;

	/* ssl keystore password property */
	public final static String SSL_KEYSTORE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.keyStorePassword";

	private String sslKeystoreCertificatePassword = null;

	/* ssl keystore certificate password property */
	public final static String SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.keyStoreCertificatePassword";
	
	/**
	 * Null here makes getSslTruststore fall back to the keystore location.
	 */
	private String sslTruststore = null;		// often the same as keystore
	

	/* ssl truststore location override property */
	public final static String SSL_TRUSTSTORE_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.trustStore";

	private String sslTruststorePassword = null;

	/* ssl truststore password property */
	public final static String SSL_TRUSTSTORE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.trustStorePassword";

	private String sslTruststoreCertificatePassword = null;

	/* ssl truststore certificate password property */
	public final static String SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.trustStoreCertificatePassword";
	
	/**
	 * Stays 0 when the start delay property is unset or not an integer.
	 */
	private int startDelaySeconds = 0;

	/* Delay startup (seconds) */
	public final static String START_DELAY_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.start.delay.seconds";

	public final static String ORB_HOSTNAME_PROPERTY = "com.ibm.CORBA.LocalHost";
	
	public final static String ORB_PORT_PROPERTY = "com.ibm.CORBA.ListenerPort";
	
	public final static String RMI_HOSTNAME_PROPERTY = "java.rmi.server.hostname";
	
	public final static String JMX_BUILDER_PROPERTY = "javax.management.builder.initial";
	
	public final static String CLEAR_BUILDER_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "clear.jmx.initial.builder";
	
	/**
	 * Set only when the clear-builder property equals exactly "true".
	 */
	private boolean tryOverrideBuilder = false;
	
	/** use the platform MBeanServer */
	public final static String USE_PLATFORM_MBEANSERVER_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "use.platformmbeanserver";
	
	private boolean usePlatformMBeanServer = false;
	
		/** The system property to specify a alternate agent port  */ 
	public final static String AGENT_PORT_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.port";
	
	/**
	 * Replaced by a valid port option, else by a valid port property, or later by setAgentPort.
	 */
	private int startPort = DEFAULT_START_PORT;

	/** The system property to specify an alternate log/output directory  */ 
	private static final String OUTPUT_DIRECTORY_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "output.directory";
	
	/** The system property to specify an alternate headless output directory  */ 
	private static final String HEADLESS_OUTPUT_DIRECTORY_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "headless.output.directory";
	
	/** The system property to specify an alternate user file name  */ 
	private static final String HEADLESS_USER_FILE_NAME = HEALTH_CENTER_PROPERTY_PREFIX + "headless.filename";

	/** The system property to specify the agent transport  */ 
	private static final String AGENT_TRANSPORT_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.transport";
	
	/** The system property to specify the IIOP port  */
	public final static String AGENT_IIOP_PORT_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.iiop.port";
	
	/** The system properties to specify details for headless runs  */ 
	private static final String HEADLESS_START_DELAY = HEALTH_CENTER_PROPERTY_PREFIX + "headless.delay.start";
	private static final String HEADLESS_RUN_DURATION = HEALTH_CENTER_PROPERTY_PREFIX + "headless.run.duration";
	private static final String HEADLESS_RUN_PAUSE_DURATION = HEALTH_CENTER_PROPERTY_PREFIX + "headless.run.pause.duration";
	private static final String HEADLESS_RUN_NUMBER_OF_RUNS = HEALTH_CENTER_PROPERTY_PREFIX + "headless.run.number.of.runs";
	private static final String HEADLESS_RUN_FILES_TO_KEEP = HEALTH_CENTER_PROPERTY_PREFIX + "headless.files.to.keep";
	private static final String HEADLESS_MAX_FILE_SIZE =  HEALTH_CENTER_PROPERTY_PREFIX + "headless.files.max.size"; 

	/**
	 * Remains 0 if the pid argument or launcher property is missing or not an integer.
	 */
	private int pid = 0;		// invalid PID

	/**
	 * A HashSet, so duplicate options collapse to one and iteration order is not the command-line
	 * order; getters that stop at the first match may pick any of several conflicting options.
	 */
	private Set<String> agentArguments = new HashSet<String>();

	/* List of valid single-word HC options */
	private static final String[] hcUnitaryOptions = {KEEP_DEFAULT_TRACE,KEEP_ALIVE,DYNAMIC_TRACE};
	
	/* List of valid HC property keys */
	private static final String[] hcPropertyKeys = {
		HEALTH_CENTER_PROPERTY_PREFIX + "agent.debug",
		DEFAULT_TRACE_OVERRIDE_PROPERTY,NODYNAMIC_TRACE_OVERRIDE_PROPERTY,DATA_COLLECTION_LEVEL_PROPERTY,
		MAX_CIRCULAR_BUFFER_SIZE_PROPERTY,STACK_TRACE_DEPTH,ALLOCATION_THRESHOLD_LOW,
		ALLOCATION_THRESHOLD_HIGH,CONFIG_LOCATION_PROPERTY,AUTHENTICATION_LOCATION_PROPERTY,AUTHORIZATION_LOCATION_PROPERTY,
		START_DELAY_PROPERTY,CLEAR_BUILDER_PROPERTY,USE_PLATFORM_MBEANSERVER_PROPERTY,AGENT_PORT_PROPERTY,
		HEADLESS_OUTPUT_DIRECTORY_PROPERTY,AGENT_TRANSPORT_PROPERTY,SSL_KEYSTORE_LOCATION_PROPERTY,SSL_KEYSTORE_PASSWORD_PROPERTY,
		SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY,SSL_TRUSTSTORE_LOCATION_PROPERTY,SSL_TRUSTSTORE_PASSWORD_PROPERTY,
		SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY,HEADLESS_START_DELAY,HEADLESS_RUN_DURATION,HEADLESS_RUN_PAUSE_DURATION,
		HEADLESS_RUN_NUMBER_OF_RUNS,THREAD_COLLECTION_INTERVAL,HEADLESS_RUN_FILES_TO_KEEP,AGENT_IIOP_PORT_PROPERTY,
		HEADLESS_MAX_FILE_SIZE,HEADLESS_USER_FILE_NAME,CONFIG_OVERRIDE_PROPERTY,AGENT_PATH_PROPERTY
	};
	/**
	 * Keys outside this set but starting with either prefix still pass validateHCProperties
	 * without a value check, for example the thread stack depth, output directory, event and
	 * javacore keys.
	 */
	private static final Set<String> hcPropertyKeySet = new HashSet<String>();		// for lookup
		
	static {
		for (String hcPropertyKey : hcPropertyKeys) {
			hcPropertyKeySet.add(hcPropertyKey);
		}
	}
	
	/**
	 * File properties, loaded lazily; null until a file is opened, so a missing file is searched
	 * for again on each lookup that reaches it.
	 */
	private Properties props = null;
	/**
	 * Cache for getDataCollectionLevel; null means it is computed on the next call.
	 */
	private DataCollectionLevel level = null;		// not set yet
	/**
	 * Cache for getAgentPath; a failed lookup leaves it null so the search runs again.
	 */
	private String agentPath = null;
	
	/**
	 * Constructor given a Java logger.
	 * @param logger the logger to use
	 */
	public HealthCenterOptionHandler(Logger logger) {
		// This constructor parses no options and skips populateProperties, so startPort stays at
		// the default and the SSL and flag fields stay unset.
		this.logger = logger;
	}
	
	/**
	 * Constructor given agent arguments.
	 * The first argument, if present, is the process id; otherwise sun.java.launcher.pid is used.
	 * The second argument, if present, is a comma separated options string, optionally
	 * followed by XML properties which are set as system properties.
	 * Bad options are ignored and a message is logged.
	 */
	public HealthCenterOptionHandler(String[] args) {
		// Logging is set up first because a bad pid below is reported through it.
		logger = AgentLogFactory.setUpLogging(this.getClass());
		String pidString;
		if (args != null && args.length > 0) {
		    // if args has been passed on then use it
		    // else default to sun.java.launcher.pid
			pidString = args[0];
		} else {
			// May be null; Integer.parseInt(null) then throws and the catch below leaves pid at 0.
			pidString = System.getProperty("sun.java.launcher.pid");
		}
		try {
			pid = Integer.parseInt(pidString);
			AgentLogFactory.setPid(pid);
		} catch (Throwable e) {
			logger.fine(MessageFormat.format(Messages.getString("HCLaunchMBean.invalid.process.id"), pidString)); //$NON-NLS-1$
		}
		
		if (args !=null && args.length > 1) {
		    // options string, optionally followed by XML properties
			processArg(args[1]);			// see if there are args to add
		}
		// Runs after processArg so properties taken from embedded XML are already system
		// properties when they are read here.
		populateProperties();		// these come from multiple sources
		
	}

	/**
	 * Example: "port=1973,level=full<?xml ...>" splits at "<?xml" into the options
	 * "port=1973,level=full" and an XML properties document; with no "<?xml" the whole string is
	 * options.
	 */
	private void processArg(String argString) {
		int propIndex = argString.indexOf("<?xml");		//$NON-NLS-1$
		if (propIndex < 0) {
			processOptions(argString);
		} else {
			processOptions(argString.substring(0,propIndex));	// first part are simple options
			Properties hcProps = processProperties(argString.substring(propIndex));		// last part in XML properties
			// Every XML entry becomes a JVM system property, replacing any existing value of the
			// same key.
			setSystemProperties(hcProps);
		}
	}
	
	private void setSystemProperties(Properties hcProps) {
		// processProperties returns null when the XML fails to parse, and then nothing is set.
		if (hcProps == null) {
			return;
		}
		Enumeration<?> hcPropKeys = hcProps.keys();
		while (hcPropKeys.hasMoreElements()) {
			String hcPropKey = (String)hcPropKeys.nextElement();
			System.setProperty(hcPropKey, hcProps.getProperty(hcPropKey));
		}
	}
	
	/*
	 * Process a comma separated string for possible HC options.
	 */
	private void processOptions(String optString) { 
	    // Example: "port=1973, ,keepAlive" gives "port=1973", " " and "keepAlive"; the blank piece
	    // is trimmed to empty and skipped.
	    String [] agentArgumentsArray = optString.split(","); //$NON-NLS-1$ 					        
	    for (String argument : agentArgumentsArray) {
	       		argument = argument.trim();
	       		if (argument.length() == 0) {
	       			continue;
	       		}
				// Added to the shared set, so validateOptions and the constructor both accumulate
				// into the same options that the getters read.
				agentArguments.add(argument);
	    }
	}

	/*
	 * Process Agent option.
	 * @param arg Agent option, looks like xxxx=yyyy
	 * @param optKey the key to run the Agent option (xxxx).
	 * @return String value of the option (yyyy) if key matches, else null.
	 */
	public static String processOption(String arg, String optKey) {
	    // Splits at the first ':' or '='. "port:1973" gives "1973"; "path=C:/sdk" gives "C:/sdk"
	    // because only the first separator splits; "port=" and "keepAlive" give null; keys compare
	    // case-sensitively.
	    String[] argsplit = arg.split("[:=]",2);  //$NON-NLS-1$
	    if (argsplit.length != 2 || !argsplit[0].equals(optKey) || argsplit[1].length() == 0) {
	    	return null;
	    }
	    return argsplit[1]; 
	}
	
	/*
	 * Validate a comma separated Agent options string.
	 * @param optString comma separated Agent options string such as on -agentlib command line.
	 * @return boolean true if options string valid, else false.
	 */
	public boolean validateOptions(String optString) {
		// Validation also records the options, and the loop checks the whole set, including
		// options stored earlier.
		processOptions(optString);
	    boolean optsOK = true;
	    for (String option : agentArguments) {
	    	boolean opt_ok = true;
	    	String[] optsplit = option.split("[:=]",2);  //$NON-NLS-1$
	    	// No separator: only the listed single-word options are valid.
	    	if (optsplit.length == 1) {
	    		opt_ok = false;
	    		for (String keyword : hcUnitaryOptions) {
	    			if (option.equals(keyword)) {
	    				opt_ok = true;
	    				break;
	    			}
	    		}
	    	} else if (optsplit[1].length() != 0) {
	    		String optname = optsplit[0];
	    		String optval = optsplit[1];
	    		String optupper = optval.toUpperCase();
	    		if (optname.equals(PORT_ARGUMENT)) {
	    			// Example: "port=70000" fails because 70000 exceeds 65535.
	    			opt_ok = checkNumberRange(optval, 0, MAX_PORT);
	    		} else if (optname.equals(LEVEL_ARGUMENT)) {
	    			try {
	    				// The upper-cased value must name a DataCollectionLevel constant, so the
	    				// option value is case-insensitive.
	    				DataCollectionLevel.valueOf(optupper);
	    			} catch (IllegalArgumentException iae) {
	    				opt_ok = false;
	    			}
	    		} else if (optname.equals(TRANSPORT_ARGUMENT)) {
	    			try {
	    				TransportType.valueOf(optupper);
	    			} catch (IllegalArgumentException iae) {
	    				opt_ok = false;
	    			}
	    		} else if (optname.equals(PATH_ARGUMENT)) {
	    			// Must be an existing directory; the jre subdirectory preference in
	    			// getAgentPath is not checked here.
	    			opt_ok = checkDir(optval);
	    		} else {
	    			// Any other key with a value is rejected.
	    			opt_ok = false;
	    		}
	    	} else {
	    		// A key followed by an empty value, such as "level=", is invalid.
	    		opt_ok = false;
	    	}	    			
	    	// Each bad option is logged and checking continues, so one call reports all of them.
	    	if (!opt_ok) {
	    		logWarning(logger, "HCLaunchMBean.invalid.argument", option); //$NON-NLS-1$
	    		optsOK = false;
	    	}
	    }
	    return optsOK;
	}

	/*
	 * Process an XML properties. 
	 */
	private Properties processProperties(String propString) {
		try {
			// Encoded as UTF-8 for loadFromXML, which reads the standard Properties XML format;
			// any parse or I/O error is logged as severe and null is returned.
			ByteArrayInputStream hcPropInput = new ByteArrayInputStream(propString.getBytes("UTF-8"));	//$NON-NLS-1$
			Properties hcProps = new Properties();
			hcProps.loadFromXML(hcPropInput);
			return hcProps;
		} catch (Exception e) {
			logSevere(logger, "HCLaunchMBean.error.exception", e.toString()); //$NON-NLS-1$
			return null;
		}
	}

	/*
	 * Validate Health Center properties.
	 * @param hcProps the Health Center properties to validate
	 * @param logger a Java logger to use for warning messages or null for no messages
	 * @return boolean true if properties valid, else false.
	 */
	public static boolean validateHCProperties(Properties hcProps, Logger logger) {
	    // Static so it can run without an instance; logger may be null to suppress messages, and
	    // each bad entry clears the result while checking continues.
	    boolean propsOK = true;
		Enumeration<?> hcPropKeys = hcProps.keys();
		while (hcPropKeys.hasMoreElements()) {
	        String hcPropKey = (String)hcPropKeys.nextElement();
	        boolean prop_ok = true;
	        // An unlisted key with either Health Center prefix is accepted here without its value
	        // being checked.
	        if (!hcPropertyKeySet.contains(hcPropKey) && (hcPropKey.startsWith("com.ibm.diagnostics.healthcenter") || hcPropKey.startsWith("com.ibm.java.diagnostics.healthcenter"))) { //$NON-NLS-1$ //$NON-NLS-2$
	        	prop_ok = true;
	        } else if (hcPropertyKeySet.contains(hcPropKey)) {
		        String hcPropValue = hcProps.getProperty(hcPropKey);
		        // Upper-cased for the enum and boolean checks; numeric and path checks use the
		        // original value.
		        String hcPropUpper = hcPropValue.toUpperCase();
		        if (hcPropKey.equals(HEALTH_CENTER_PROPERTY_PREFIX + "agent.debug")) {				//$NON-NLS-1$
		        	prop_ok = checkTrue(hcPropUpper);
		        } else if (hcPropKey.equals(DEFAULT_TRACE_OVERRIDE_PROPERTY)) {
		        	prop_ok = checkTrue(hcPropUpper);
		        } else if (hcPropKey.equals(NODYNAMIC_TRACE_OVERRIDE_PROPERTY)) {
		        	prop_ok = checkTrue(hcPropUpper);
		        } else if (hcPropKey.equals(DATA_COLLECTION_LEVEL_PROPERTY)) {
		    		try {
		    			DataCollectionLevel.valueOf(hcPropUpper);
		    		} catch (IllegalArgumentException iae) {
		    			prop_ok = false;
		    		}
		        } else if (hcPropKey.equals(MAX_CIRCULAR_BUFFER_SIZE_PROPERTY)) {
		    		// An upper bound of -1 is below the lower bound 0, so only non-negative
		    		// integers are required.
		    		prop_ok = checkNumberRange(hcPropValue, 0, -1);
		        } else if (hcPropKey.equals(STACK_TRACE_DEPTH)) {
		    		prop_ok = checkNumberRange(hcPropValue, 0, -1);
		        } else if (hcPropKey.equals(ALLOCATION_THRESHOLD_LOW)) {
		    		prop_ok = checkNumberRange(hcPropValue, 0, -1);
		        } else if (hcPropKey.equals(ALLOCATION_THRESHOLD_HIGH)) {
		    		prop_ok = checkNumberRange(hcPropValue, 0, -1);
		        } else if (hcPropKey.equals(CONFIG_LOCATION_PROPERTY)) {
		        	// Must name an existing regular file, not a directory.
		        	prop_ok = checkFile(hcPropValue);
		        } else if (hcPropKey.equals(AUTHENTICATION_LOCATION_PROPERTY)) {
		        	prop_ok = checkFile(hcPropValue);
		        } else if (hcPropKey.equals(AUTHORIZATION_LOCATION_PROPERTY)) {
		        	prop_ok = checkFile(hcPropValue);
		        } else if (hcPropKey.equals(START_DELAY_PROPERTY)) {
		    		prop_ok = checkNumberRange(hcPropValue, 0, -1);
		        } else if (hcPropKey.equals(CLEAR_BUILDER_PROPERTY)) {
		        	prop_ok = checkTrue(hcPropUpper);
		        } else if (hcPropKey.equals(USE_PLATFORM_MBEANSERVER_PROPERTY)) {
		        	prop_ok = checkTrue(hcPropUpper);
		        } else if (hcPropKey.equals(AGENT_PORT_PROPERTY)) {
		    		prop_ok = checkNumberRange(hcPropValue, 0, MAX_PORT);
		        } else if (hcPropKey.equals(HEADLESS_OUTPUT_DIRECTORY_PROPERTY)) {
		        	prop_ok = checkDir(hcPropValue);
		        } else if (hcPropKey.equals(getAgentTransportProperty())) {
		        	try {
		        		TransportType.valueOf(hcPropUpper);
		        	} catch (IllegalArgumentException iae) {
		        		prop_ok = false;
		        	}
		        } else if (hcPropKey.equals(SSL_KEYSTORE_LOCATION_PROPERTY)) {
		        	prop_ok = checkFile(hcPropValue);
		        } else if (hcPropKey.equals(SSL_KEYSTORE_PASSWORD_PROPERTY)) {
		        	// Always passes; see checkPassword.
		        	prop_ok = checkPassword(hcPropValue);
		        } else if (hcPropKey.equals(SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY)) {
		        	prop_ok = checkPassword(hcPropValue);
		        } else if (hcPropKey.equals(SSL_TRUSTSTORE_LOCATION_PROPERTY)) {
		        	prop_ok = checkFile(hcPropValue);
		        } else if (hcPropKey.equals(SSL_TRUSTSTORE_PASSWORD_PROPERTY)) {
		        	prop_ok = checkPassword(hcPropValue);
		        } else if (hcPropKey.equals(SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY)) {
		        	prop_ok = checkPassword(hcPropValue);
		        } else if (hcPropKey.equals(HEADLESS_START_DELAY)) {
				    prop_ok = checkNumberRange(hcPropValue, 0, -1);
		        } else if (hcPropKey.equals(HEADLESS_RUN_DURATION)) {
		        	prop_ok = checkNumberRange(hcPropValue, 0, -1);	
				} else if (hcPropKey.equals(HEADLESS_RUN_PAUSE_DURATION)) {
				    prop_ok = checkNumberRange(hcPropValue, 0, -1);
				} else if (hcPropKey.equals(HEADLESS_RUN_NUMBER_OF_RUNS)) {
				    prop_ok = checkNumberRange(hcPropValue, 0, -1);
				} else if (hcPropKey.equals(THREAD_COLLECTION_INTERVAL)) {
				    prop_ok = checkNumberRange(hcPropValue, 0, -1);
				} else if (hcPropKey.equals(CONFIG_OVERRIDE_PROPERTY)) {
					// Both the config override and the agent path must be existing directories.
					prop_ok = checkDir(hcPropValue);
				} else if (hcPropKey.equals(AGENT_PATH_PROPERTY)) {
					prop_ok = checkDir(hcPropValue);
				}

		        // Listed keys with no branch above, such as files-to-keep, IIOP port, max file
		        // size and file name, keep prop_ok true and pass without a value check.
		        if (!prop_ok) {
		        	if (logger != null) logWarning(logger, "HCLaunchMBean.invalid.value", hcPropValue, hcPropKey); //$NON-NLS-1$
		        	propsOK = false;
		        }
	        } else {
	        	// A key with neither prefix is reported as unknown.
	        	if (logger != null) logWarning(logger, "HCLaunchMBean.unknown.property", hcPropKey); //$NON-NLS-1$
	        	propsOK = false;
	        }
	    }
		return propsOK;
	}

	/*
	 * Convert a number as a String to an integer, respecting an optional upper and lower bound.
	 * @param numstr the number to convert as a String
	 * @param lower the lower bound to test
	 * @param upper the upper bound to test 
	 * @return boolean true if number valid, else false
	 */
	private static boolean checkNumberRange(String numstr, int lower, int upper) {
	    // Example: ("70000", 0, 65535) fails the upper bound; ("5000", 0, -1) passes because upper
	    // < lower skips the upper check; "12a" or "3000000000" throw NumberFormatException and
	    // fail.
	    boolean num_ok = true;
		try {
			Integer num = Integer.parseInt(numstr);
			int numval = num;
			if (numval < lower) {
				num_ok = false;
			}
			if (upper >= lower) {
				if (numval > upper) {
					num_ok = false;
				}
			}
		} catch (NumberFormatException nfe) {
			num_ok = false;
		} 
		return num_ok;
	}    

	private static boolean checkTrue(String str) {
		// The caller passes an upper-cased value, so "true" or "false" in any case is accepted.
		return str.equals(TRUE.toUpperCase()) || str.equals(Boolean.FALSE.toString().toUpperCase());
	}

	/**
	 * True only for an existing path that is a regular file.
	 */
	private static boolean checkFile(String filename) {
		return checkFileDir(filename, true);
	}

	/**
	 * True only for an existing path that is a directory.
	 */
	private static boolean checkDir(String filename) {
		return checkFileDir(filename, false);
	}

	/**
	 * Any exception, such as the NullPointerException new File throws for a null name, counts as
	 * invalid.
	 */
	private static boolean checkFileDir(String filename, boolean checkfile) {  // possible race condition
		try {
			File file = new File(filename);
			if (!file.exists()) {
				return false;
			}
			if (checkfile) {
				if (file.isFile()) return true;
				return false;
			} else {
				if (file.isDirectory()) return true;
				return false;
			}
		} catch (Exception e) {
				return false;
		}
	}
	
	/* passwords are not checked */
	private static boolean checkPassword(String str) {
		// Every value, including empty, is accepted.
		return true;
	}

	/**
	 * 0 when no valid pid was parsed.
	 */
	public int getPid() {
		return pid;
	}
	/**
	 * The dynamicTrace option writes "true" to the override property and returns true; otherwise
	 * mere presence of the property returns true, whatever its value.
	 */
	public boolean isDynamicOverride() {
	   	for (String argument: agentArguments) {
	    	if (argument.trim().equals(DYNAMIC_TRACE)) {
	    		setProperty(NODYNAMIC_TRACE_OVERRIDE_PROPERTY, TRUE);
	    		return true;
	    	}
	   	}
	   	String property = findProperty(NODYNAMIC_TRACE_OVERRIDE_PROPERTY);
	   	if (property != null) return true;
	   	return false;
	}
	
	/**
	 * Tries each path option, then the system property; for each it prefers <path>/jre when that
	 * is a directory, else the path itself. Example: path=/opt/sdk with /opt/sdk/jre present gives
	 * "/opt/sdk/jre". A bad candidate logs a warning and the search moves on.
	 */
	public String getAgentPath() {
		
		if (agentPath != null) {
			return agentPath;
		}
		
		for (String argument: agentArguments) {
			agentPath = processOption(argument, PATH_ARGUMENT);
			if (agentPath != null) {
				File apFile = new File(agentPath);
				File jrePath = new File(agentPath, JRE);
				if (checkDir(jrePath.getAbsolutePath())) {
					agentPath = jrePath.getAbsolutePath();
					// Writing the resolved path back lets later lookups and other instances see
					// the absolute directory.
					setProperty(AGENT_PATH_PROPERTY, agentPath);
					return agentPath;
				} else if (checkDir(apFile.getAbsolutePath())) {
					agentPath = apFile.getAbsolutePath();
					setProperty(AGENT_PATH_PROPERTY, agentPath);
					return agentPath;
				} else {
					logWarning(logger, "HCLaunchMBean.invalid.argument", PATH_ARGUMENT + "=" + agentPath); //$NON-NLS-1$
					agentPath = null;
				}
			}
		}
		// Agent option overrides system property
		agentPath = System.getProperty(AGENT_PATH_PROPERTY);
		if (agentPath != null) {
			File apFile = new File(agentPath);
			File jrePath = new File(agentPath, JRE);
			if (checkDir(jrePath.getAbsolutePath())) {
				agentPath = jrePath.getAbsolutePath();
				setProperty(AGENT_PATH_PROPERTY, agentPath);
				return agentPath;
			} else if (checkDir(apFile.getAbsolutePath())) {
				agentPath = apFile.getAbsolutePath();
				setProperty(AGENT_PATH_PROPERTY, agentPath);
				return agentPath;
			} else {
				logWarning(logger, "HCLaunchMBean.invalid.argument", PATH_ARGUMENT + "=" + agentPath); //$NON-NLS-1$
				agentPath = null;
			}
		}
		
		// Null when no candidate is a directory; nothing is cached, so the next call repeats the
		// search and warnings.
		return agentPath;
	}
	
	/**
	 * Cached after the first call. The first level option met in the set wins and is written back;
	 * else a property is used without being written back here; else FULL is written.
	 */
	public DataCollectionLevel getDataCollectionLevel() {
		if (level != null) {
    		return level;
    	}
		
	    for (String argument: agentArguments) {
	    	String levelString = processOption(argument, LEVEL_ARGUMENT); 
	    	if (levelString != null) {
	    		// An unrecognised option value becomes FULL with a warning, rather than falling
	    		// through to the property.
	    		level = getLevelFromString(levelString);
	    		setProperty(DATA_COLLECTION_LEVEL_PROPERTY, level.name());
	    		return level;
	    	}
	    }
	    
	    // Agent option overrides system property - see if we have a property
	    String property = findProperty(DATA_COLLECTION_LEVEL_PROPERTY);
	    if (property != null) {
	    	level = getLevelFromString(property);
	    	return level;
	    }
	    level = DataCollectionLevel.FULL;
	    setProperty(DATA_COLLECTION_LEVEL_PROPERTY, level.name());
	    return level;
	}

	/**
	 * Case-insensitive; an unknown name logs a warning and yields FULL.
	 */
	private DataCollectionLevel getLevelFromString(String levelString) {
		String uppercaseLevelString = levelString.toUpperCase();
		DataCollectionLevel level;
		try {
			level = DataCollectionLevel.valueOf(uppercaseLevelString);
		} catch (IllegalArgumentException e) {
			logWarning(logger, "HCLaunchMBean.bad.level", levelString); //$NON-NLS-1$
			level = DataCollectionLevel.FULL;
		}
		return level;
	}
	
	/**
	 * Case-insensitive; an unknown name logs a warning and yields null rather than a default.
	 */
	private EventCollectionLevel getEventFromString(String eventString) {
		String uppercaseEventString = eventString.toUpperCase();
		EventCollectionLevel event;
		try {
			event = EventCollectionLevel.valueOf(uppercaseEventString);
		} catch (IllegalArgumentException e) {
			logWarning(logger, "HCLaunchMBean.bad.event", eventString);
			event = null;
		}
		return event;
	}
	
	/**
	 * The event option (event=none|javacore) wins over the event property; null when neither
	 * names a known event.
	 */
	public EventCollectionLevel getEventCollectionLevel() {
		// A present but unrecognised event option returns null without consulting the property,
		// and nothing is cached or written back.
		for (String argument : agentArguments) {
			String eventString = processOption(argument, EVENT_ARGUMENT);
			if (eventString != null) {
				return getEventFromString(eventString);
			}
		}
		String property = findProperty(EVENT_COLLECTION_PROPERTY);
		return property == null ? null : getEventFromString(property);
	}

	/** Seconds between javacores; unset or non-numeric values give 0. */
	public int getJavacorePauseDuration() {
		return getIntProperty(JAVACORE_PAUSE_DURATION);
	}

	/** Number of javacores to take; 0 means no limit. */
	public int getJavacoreCreationNumber() {
		return getIntProperty(JAVACORE_NUMBER);
	}

	/** Minutes to wait before the first javacore interval. */
	public int getJavacoreStartDelay() {
		return getIntProperty(JAVACORE_START_DELAY);
	}

	/**
	 * Integer.parseInt(null) throws NumberFormatException, so an unset key also yields 0, as does
	 * an empty file value.
	 */
	private int getIntProperty(String key) {
		try {
			return Integer.parseInt(findProperty(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Reads the start delay, builder and MBean server flags, the start port and SSL and
	 * authorization settings once, so their getters return these values without further lookups.
	 */
	private void populateProperties() { 
				
		String timeout = findProperty(START_DELAY_PROPERTY);		// allow property override
		if (timeout != null) {
			try {
				// Negative values are accepted here; only a non-integer logs a warning and leaves
				// the delay at 0.
				startDelaySeconds = new Integer(timeout);
				String template = Messages.getString("HCLaunchMBean.start.delay.overridden"); //$NON-NLS-1$
        		String message = MessageFormat.format(template, START_DELAY_PROPERTY, startDelaySeconds); 
        		logger.config(message);
			} catch (Throwable e) {
				logWarning(logger, "HCLaunchMBean.bad.integer", START_DELAY_PROPERTY, timeout); //$NON-NLS-1$
			}
		}
		
		String clearBuilderProp = findProperty(CLEAR_BUILDER_PROPERTY);	// allow property override
		if (clearBuilderProp != null) {
			// Exact, case-sensitive match with "true"; other values leave the flag false without a
			// warning.
			if (clearBuilderProp.equals(TRUE)) {
				tryOverrideBuilder = true;
				logger.config(MessageFormat.format(Messages.getString("HCLaunchMBean.override"),CLEAR_BUILDER_PROPERTY,JMX_BUILDER_PROPERTY)); //$NON-NLS-1$
			}
		}
		
		String usePlatMBeanProp = findProperty(USE_PLATFORM_MBEANSERVER_PROPERTY);	// allow property override
		if (usePlatMBeanProp != null) {
			if (usePlatMBeanProp.equals(TRUE)) {
				usePlatformMBeanServer = true;
				String message = MessageFormat.format(Messages.getString("HCLaunchMBean.using.platform.mbean.server"),USE_PLATFORM_MBEANSERVER_PROPERTY);  //$NON-NLS-1$
				logger.config(message);
			}
		}
		
		workOutStartPort();
		
		// Stored as found, possibly null; file and keystore paths are not checked for existence
		// here.
		autheFile = findProperty(AUTHENTICATION_LOCATION_PROPERTY);
		authoFile = findProperty(AUTHORIZATION_LOCATION_PROPERTY);
		sslKeystore = findProperty(SSL_KEYSTORE_LOCATION_PROPERTY);
		sslKeystorePassword = findProperty(SSL_KEYSTORE_PASSWORD_PROPERTY);
		sslKeystoreCertificatePassword = findProperty(SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY);

		sslTruststore = findProperty(SSL_TRUSTSTORE_LOCATION_PROPERTY);
		sslTruststorePassword = findProperty(SSL_TRUSTSTORE_PASSWORD_PROPERTY);
		sslTruststoreCertificatePassword = findProperty(SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY);
	}
	
	/**
	 * Every port option is examined; each valid one sets startPort, so with several the last in
	 * set iteration order wins. Example: port=70000 logs a warning and, with no other valid
	 * option, the port property is tried next.
	 */
	private void workOutStartPort() {
		boolean foundPort = false;
	    for (String argument: agentArguments) {
	    	String portString = processOption(argument, PORT_ARGUMENT);
	    	if (portString != null) {
	    		try {
					if (checkNumberRange(portString, 0, MAX_PORT)) {
						startPort = Integer.parseInt(portString);
						foundPort = true;
					} else {
						logWarning(logger, "HCLaunchMBean.invalid.argument", argument); //$NON-NLS-1$
					}
				} catch (Throwable e) {
					logWarning(logger, "HCLaunchMBean.bad.integer", "port", portString); //$NON-NLS-1$
				}
	    	}
	    }
	    
	    if (foundPort) {
	    	// Written back so the chosen port is visible as a system property.
	    	setProperty(AGENT_PORT_PROPERTY, Integer.toString(startPort));
	    } else {
	    	String tempPortOverride =
	    		findProperty(HealthCenterOptionHandler.AGENT_PORT_PROPERTY);
	    	if (tempPortOverride != null) {  
	    		// they have provided an overriding start port
	    		try {
					// The property value is not written back here; an out-of-range or non-integer
					// value leaves the default 1972.
					if (checkNumberRange(tempPortOverride, 0, HealthCenterOptionHandler.MAX_PORT)) {
						startPort = Integer.parseInt(tempPortOverride);
        	    		logger.config(MessageFormat.format(Messages.getString("HCLaunchMBean.overriding.start.port")
        	    				, AGENT_PORT_PROPERTY, startPort)); //$NON-NLS-1$
					} else {
						logWarning(logger, "HCLaunchMBean.invalid.value", tempPortOverride, AGENT_PORT_PROPERTY); //$NON-NLS-1$
					}
				} catch (Throwable e) {
					logWarning(logger, "HCLaunchMBean.bad.integer", AGENT_PORT_PROPERTY, tempPortOverride); //$NON-NLS-1$
				}
	    	}
	    }
	}

	/**
	 * Searches in turn for the file named by the config location property, the properties file in
	 * the working directory, <agent path>/lib and <java.home>/lib, stopping at the first that
	 * exists.
	 */
	private Properties getHealthCenterProperties() {	    
	    if (logger.isLoggable(Level.FINER)) {
	    	logger.log(Level.FINER, "Requested health center properties."); //$NON-NLS-1$
	    }
	    
	    if (props == null) {
	    	File propsFile = null;
		    String fileName = System.getProperty(CONFIG_LOCATION_PROPERTY);
		    if (fileName != null) {
		    	propsFile = new File(fileName);
		    }
		    // A named file that does not exist falls back to the working directory.
		    if (propsFile == null || !propsFile.exists()) {
		    	propsFile = new File(HEALTHCENTER_PROPERTIES_FILE_NAME);	// try cwd
		    }
		    if (propsFile == null || (!propsFile.exists())) {
		    	// getAgentPath reads only options and system properties, so calling it here does
		    	// not loop back into this method.
		    	String remotePath = getAgentPath();	// try agent option path
				if (remotePath != null) {
					File libDirectory = new File(remotePath, LIB);
					propsFile = new File(libDirectory, HEALTHCENTER_PROPERTIES_FILE_NAME);
				}
		    }
		    
		    if (propsFile == null || !propsFile.exists()) {
			    String javaHome = System.getProperty(JAVA_HOME);
				File libDirectory = new File(javaHome, LIB);
				propsFile = new File(libDirectory,HEALTHCENTER_PROPERTIES_FILE_NAME);
		    }
		    if (logger.isLoggable(Level.FINEST)) {
		    	logger.log(Level.FINEST, MessageFormat.format("Loading health center properties from {0}.", propsFile.getAbsolutePath()));
		    }
		    // If opening fails, props stays null; if load fails after opening, props keeps
		    // whatever was read so far.
		    if (propsFile.exists() && propsFile.canRead()) {
		    	InputStream stream = null;
		    	try {
		    		stream = new FileInputStream(propsFile);
		    		props = new Properties();
					props.load(stream);
				} catch (Exception e) {
							logWarning(logger, "HCLaunchMBean.could.not.load.properties", propsFile.getAbsolutePath()); //$NON-NLS-1$
				} finally {
					try {
						if (stream != null) {
							stream.close();
						}
					} catch (IOException e) {
					}
				}
		    }
			else {
				// props stays null, so each later lookup that misses the system properties repeats
				// this search and warning.
				logWarning(logger, "HCLaunchMBean.bad.properties.file", propsFile.getAbsolutePath()); //$NON-NLS-1$
		    }
	    }
	    if (logger.isLoggable(Level.FINER)) {
	    	String message = MessageFormat.format("Returning health center properties {0}", props); //$NON-NLS-1$
	    	logger.log(Level.FINER, message);
	    }
	    return props;
	}
	
	/**
	 * System properties are checked first, then the file. A nonempty file value is copied into the
	 * system properties so later lookups take the first branch; an empty file value is returned as
	 * "" but not copied.
	 */
	private String findProperty(String key) {
	    if (logger.isLoggable(Level.FINER)) {
	    	String message = MessageFormat.format("Requested {0} property.", key); //$NON-NLS-1$
	    	logger.log(Level.FINER, message);
	    }

	    String value = System.getProperty(key);
	    if (logger.isLoggable(Level.FINEST)) {
	    	logger.log(Level.FINEST, MessageFormat.format("{0} property is {1} in system properties.", key, value)); //$NON-NLS-1$
	    }

	    if (value == null) {
		    if (logger.isLoggable(Level.FINEST)) {
		    	logger.log(Level.FINEST, MessageFormat.format("Requesting {0} from health center properties.", key)); //$NON-NLS-1$
		    }
		    Properties props = getHealthCenterProperties();
		    if (props != null) {
			    value = props.getProperty(key);
			    if (logger.isLoggable(Level.FINEST)) {
			    	String template = "Health center properties existed and {0} was {1}."; //$NON-NLS-1$
			    	String message = MessageFormat.format("Health center properties existed and {0} was {1}.", key, value); //$NON-NLS-1$
			    	logger.log(Level.FINEST, message);
			    }
			    if (value != null && value.length() != 0) {
			    	setProperty(key, value);
			    }
		    }
	    }
	    if (logger.isLoggable(Level.FINER)) {
	    	String template = "Returning {0} for {1} property."; //$NON-NLS-1$
	    	String message = MessageFormat.format("Returning {0} for {1} property.", value, key); //$NON-NLS-1$
	    	logger.log(Level.FINER, message);
	    }
	    return value;	    
	}

	/**
	 * Changes a JVM-wide system property, which other code and later instances read.
	 */
	private void setProperty(String key, String value) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, MessageFormat.format("Setting Health Center System property {0} with value {1}.", key, value));
		}
		System.setProperty(key, value);
	}
	/**
	 * The authentication file path cached by populateProperties, or null.
	 */
	public String getAutheFile() {
		return autheFile;
	}
	public String getAuthoFile() {
		return authoFile;
	}
	public String getSslKeystore() {
		return sslKeystore;
	}
	
	public String getSslKeystorePassword() {
		return sslKeystorePassword;
	}

	public String getSslKeystoreCertificatePassword() {
		// Falls back to the keystore password when no separate certificate password is set.
		if (sslKeystoreCertificatePassword == null) return getSslKeystorePassword();
		return sslKeystoreCertificatePassword;
	}

	public String getSslTruststore() {
		// With no truststore set, the keystore location is returned.
		if (sslTruststore == null) return getSslKeystore();
		return sslTruststore;
	}
	
	public String getSslTruststorePassword() {
		if (sslTruststorePassword == null) return getSslKeystorePassword();
		return sslTruststorePassword;
	}

	/**
	 * Fallback chain: truststore certificate password, then truststore password, then keystore
	 * certificate password, then keystore password. Example: with only the keystore password set,
	 * all four password getters return it.
	 */
	public String getSslTruststoreCertificatePassword() {
		if (sslTruststoreCertificatePassword == null) {
			if (sslTruststorePassword == null) return getSslKeystoreCertificatePassword();
			return getSslTruststorePassword();
		}
		return sslTruststoreCertificatePassword;
	}

	public int getStartDelaySeconds() {
		return startDelaySeconds;
	}
	public boolean isTryOverrideBuilder() {
		return tryOverrideBuilder;
	}
	public boolean isUsePlatformMBeanServer() {
		return usePlatformMBeanServer;
	}

	public int getStartPort() {
		return startPort;
	}
	
	/**
	 * Raw string or null; not parsed here.
	 */
	public String getMaxCircularBufferSize() {
		return findProperty(HealthCenterOptionHandler.MAX_CIRCULAR_BUFFER_SIZE_PROPERTY);
	}
	/**
	 * Options were trimmed when stored, so an exact match is enough.
	 */
	public boolean isKeepAlive() {
	   	for (String argument: agentArguments) {
	    	if (KEEP_ALIVE.equals(argument)) {
	    		return true;
	    	}
	   	}
	   	return false;
	}
	
	/**
	 * When java.vm.vendor does not contain "IBM", returns the arguments from RuntimeMXBean.
	 * Otherwise it reflectively calls getVMArgs on a new com.ibm.oti.vm.VM instance; any failure
	 * prints the message and returns null.
	 */
	public String [] getVMArgs(){
		
		String [] arguments = null;
		if(! System.getProperty("java.vm.vendor").contains("IBM")){
			RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
			arguments = runtimeMxBean.getInputArguments().toArray(new String[0]);
		
		}else{
			try {
				Class[] noparams = new Class[] {};

					//grab the class, get the instance,  call the method and set it to a string array
				Class<?> vmClass = Class.forName("com.ibm.oti.vm.VM");
				Object vmObj = vmClass.newInstance();			 			
				Method vmMethod = vmClass.getDeclaredMethod("getVMArgs", noparams);
				// A null argument array is passed to the parameterless method.
				arguments = (String []) vmMethod.invoke(vmObj, null);
			
			} catch (Exception e) {				
				System.out.println(e.getMessage());
			}  
		}
		
		return arguments;	 

	}
		
	/**
	 * The keepDefaultTrace option writes "true" to the override property and returns false;
	 * otherwise any value of that property also returns false, and only its absence returns true.
	 */
	public boolean shouldDisableDefaultTrace() {
	   	for (String argument: agentArguments) {
	    	if (KEEP_DEFAULT_TRACE.equals(argument)) {
	    		setProperty(DEFAULT_TRACE_OVERRIDE_PROPERTY, TRUE);
	    		return false;
	    	}
	   	}
	   	String property = findProperty(DEFAULT_TRACE_OVERRIDE_PROPERTY);
	   	if (property != null) return false;
	    return true;
	}

	/**
	 * Method setDataCollectionLevel.
	 * @param setLevel
	 */
	public void setDataCollectionLevel(DataCollectionLevel setLevel) {
		// Replaces the cached level without writing the system property; null makes the next
		// getDataCollectionLevel recompute it.
		this.level = setLevel;
	}

	/**
	 * Method getStackTraceDepth.
	 * @return String
	 */
	public String getStackTraceDepth() {
		return findProperty(HealthCenterOptionHandler.STACK_TRACE_DEPTH);
	}

	/**
	 * Method getThreadStackDepth.
	 * @return int
	 */
	public int getThreadStackDepth() {
		// An unset or non-numeric value gives Integer.MAX_VALUE, because new Integer(null) throws
		// NumberFormatException.
		int stackDepth;
		try {
			stackDepth = new Integer(findProperty(HealthCenterOptionHandler.THREAD_STACK_DEPTH));
		} catch (NumberFormatException e) {
			stackDepth = Integer.MAX_VALUE;
		}
		return stackDepth;
	}

	/**
	 * Method getLowAllocationThreshold.
	 * @return String
	 */
	public String getLowAllocationThreshold() {
		return findProperty(HealthCenterOptionHandler.ALLOCATION_THRESHOLD_LOW);
	}

	/**
	 * Method getHighAllocationThreshold.
	 * @return String
	 */
	public String getHighAllocationThreshold() {
		return findProperty(HealthCenterOptionHandler.ALLOCATION_THRESHOLD_HIGH);
	}

	/**
	 * Uses the headless directory if nonempty, else the general output directory;
	 * getOutputDirectory checks them in the opposite order.
	 */
	public String getHeadlessOutputDirectory() {
		String dir = findProperty(HealthCenterOptionHandler.HEADLESS_OUTPUT_DIRECTORY_PROPERTY);
		if (dir == null || dir.length() == 0) {
			dir = findProperty(OUTPUT_DIRECTORY_PROPERTY);
		}
		return dir;
	}
	
	public String getHeadlessFileName() {
		return findProperty(HealthCenterOptionHandler.HEADLESS_USER_FILE_NAME);
	}
	
	public String getOutputDirectory() {
		String dir = findProperty(OUTPUT_DIRECTORY_PROPERTY);
		if (dir == null || dir.length() == 0) {
			dir = findProperty(HealthCenterOptionHandler.HEADLESS_OUTPUT_DIRECTORY_PROPERTY);
		}
		return dir;
	}

	/**
	 * Unset, empty or non-numeric values give 0; negative numbers pass through unchanged. The same
	 * holds for the following integer getters.
	 */
	public int getHeadlessStartDelay() {
		int hSD;
		try {
			hSD = new Integer(findProperty(HealthCenterOptionHandler.HEADLESS_START_DELAY));
		} catch (NumberFormatException e) {
			hSD = 0;
		}
		return hSD;
	}

	public int getHeadlessRunPauseDuration() {
		int rPD;
		try {
			rPD = new Integer(findProperty(HealthCenterOptionHandler.HEADLESS_RUN_PAUSE_DURATION));
		} catch (NumberFormatException e) {
			rPD = 0;
		}
		return rPD;
	}

	public int getHeadlessRunDuration() {
		int rD;
		try {
			rD = new Integer(findProperty(HealthCenterOptionHandler.HEADLESS_RUN_DURATION));
		} catch (NumberFormatException e) {
			rD = 0;
		}
		return rD;
	}

	public int getHeadlessRunCount() {
		int rNOR;
		try {
			rNOR = new Integer(findProperty(HealthCenterOptionHandler.HEADLESS_RUN_NUMBER_OF_RUNS));
		} catch (NumberFormatException e) {
			rNOR = 0;
		}
		return rNOR;
	}
	
	public int getFilesToKeep() {
		int rNOR;
		try {
			rNOR = new Integer(findProperty(HealthCenterOptionHandler.HEADLESS_RUN_FILES_TO_KEEP));
		} catch (NumberFormatException e) {
			rNOR = 0;
		}
		return rNOR;
	}
	
	public int getMaxHeadlessFileSize() {
		int fileSize;
		try {
			fileSize = new Integer(findProperty(HealthCenterOptionHandler.HEADLESS_MAX_FILE_SIZE));
		} catch (NumberFormatException e) {
			fileSize = 0;
		}
		return fileSize;
	}


	/**
	 * Both 0 and unparseable values become 30. Example: "0" gives 30, "abc" gives 30, "-5" stays
	 * -5.
	 */
	public int getTheadCollectionInterval() {
		int rNOR;
		try {
			rNOR = new Integer(findProperty(HealthCenterOptionHandler.THREAD_COLLECTION_INTERVAL));
			if (rNOR == 0) rNOR = 30;
		} catch (NumberFormatException e) {
			rNOR = 30;
		}
		return rNOR;
	}
	
	/**
	 * The first valid transport option wins and is written back; an invalid one logs and the loop
	 * continues. Next a valid property is used without being written back; last, IIOP is the
	 * default and is written.
	 */
	public TransportType getTransportType() {
	    for (String argument: agentArguments) {
	    	String transportValueString = processOption(argument, TRANSPORT_ARGUMENT); 
	    	if (transportValueString != null) {
	    		TransportType type = null;
	    		try {
	    			type = TransportType.valueOf(transportValueString.toUpperCase());
	    			setProperty(getAgentTransportProperty(), type.name());
	    			return type;
	    		} catch (IllegalArgumentException iae) {
	    			logWarning(logger, "HCLaunchMBean.invalid.argument", argument); //$NON-NLS-1$
	    		}
	    	}
	    }
	    
	    // Agent option overrides system property - see if we have a property
	    String transport = findProperty(getAgentTransportProperty());
	    if (transport != null) {
	    	TransportType type = null;
			try {
				type = TransportType.valueOf(transport.toUpperCase());
    			return type;
			} catch (IllegalArgumentException iae) {
    			logWarning(logger, "HCLaunchMBean.invalid.value", transport, getAgentTransportProperty()); //$NON-NLS-1$
			}
	    }
	    TransportType type = TransportType.IIOP;
	    setProperty(getAgentTransportProperty(), type.name());
	    return type;
	}
	
	private static void logWarning(Logger logger, String msgID, Object...inserts) {
		logMessage(logger, Level.WARNING, msgID, inserts);
	}

	private static void logSevere(Logger logger, String msgID, Object...inserts) {
		logMessage(logger, Level.SEVERE, msgID, inserts);
	}

	/**
	 * The message is looked up and formatted only when the level is loggable; logger must not be
	 * null.
	 */
	private static void logMessage(Logger logger, Level level, String msgID, Object...inserts) {
		if (logger.isLoggable(level)) {
			String template = Messages.getString(msgID);
			String warning = MessageFormat.format(template, inserts);
			logger.log(level, warning);
		}
	}

	
	/**
	 * Negative ports are ignored; there is no upper bound check. The value goes to both startPort
	 * and the system property.
	 */
	public void setAgentPort(int port) {
		if (port >= 0) {
			this.startPort = port;
			setProperty(AGENT_PORT_PROPERTY, Integer.toString(port));
		}
	}
	
	/**
	 * Method getAgentTransportProperty.
	 * @return String
	 */
	public static String getAgentTransportProperty() {
		return AGENT_TRANSPORT_PROPERTY;
	}

	/**
	 * Raw string or null; it is not range-checked here.
	 */
	public String getAgentIIOPPort() {
		return findProperty(HealthCenterOptionHandler.AGENT_IIOP_PORT_PROPERTY);
	}

	/**
	 * Utility method to get system properties, inclusive of healthcenter.properties properties
	 * They are returned as an array,
	 * eg "com.ibm.java.diagnostics.healthcenter.headless.files.to.keep=1"
	 * @param args agent arguments, as for the constructor
	 * @return the properties as key=value strings
	 */
	public static String[] getProperties(String [] args) {
		HealthCenterOptionHandler h = new HealthCenterOptionHandler(args);
		// Populate any automatically generated properties.
		h.getDataCollectionLevel();
		h.getTransportType();
		h.isDynamicOverride();
		h.shouldDisableDefaultTrace();
		h.getAgentPath();
		
		Properties p = new Properties();
		// Populate the healthcenter.properties
		Properties hcProps = h.getHealthCenterProperties();
		if (hcProps != null) {
			// File properties go in first, so the system properties copied next override any
			// shared key.
			p.putAll(h.getHealthCenterProperties());
		}
		// Overwrite the healthcenter.properties with system variables
		p.putAll(System.getProperties());
				
		// Populate the capability properties
		p.put("com.ibm.diagnostics.healthcenter.capability.isRealTimeVM", String.valueOf(Util.isRealTimeVM()));
		p.put("com.ibm.diagnostics.healthcenter.capability.canGetThreads", String.valueOf(Util.canGetThreads()));
		p.put("com.ibm.diagnostics.healthcenter.capability.is26VMOrLater", String.valueOf(Util.is26VMOrLater()));
		p.put("com.ibm.diagnostics.healthcenter.capability.JavaLevel", String.valueOf(Util.getJavaLevel()));
		p.put("com.ibm.diagnostics.healthcenter.capability.ServiceRefreshNumber", String.valueOf(Util.getServiceRefreshNumber()));
		p.put("com.ibm.diagnostics.healthcenter.capability.FixpackNumber", String.valueOf(Util.getFixpackNumber()));
		p.put("com.ibm.diagnostics.healthcenter.capability.VMVersion", Util.getVMVersionString());
		

		//extras
		p.put("com.ibm.diagnostics.healthcenter.capability.is26VMOrLater", String.valueOf(Util.is26VMOrLater()));
		p.put("com.ibm.diagnostics.healthcenter.capability.is27VMOrLater", String.valueOf(Util.is27VMOrLater()));
		p.put("com.ibm.diagnostics.healthcenter.capability.isHardRealTimeVM",String.valueOf(Util.isHardRealTimeVM()));
		p.put("com.ibm.diagnostics.healthcenter.capability.isRealTimeVM",String.valueOf(Util.isRealTimeVM()));
		p.put("com.ibm.diagnostics.healthcenter.capability.j9DmpTrcAvailable",String.valueOf(Util.j9DmpTrcAvailable()));
		p.put("com.ibm.diagnostics.healthcenter.capability.vmHasJ9MethodLookup",String.valueOf(Util.vmHasJ9MethodLookup()));
		p.put("com.ibm.diagnostics.healthcenter.capability.vmHasLOATracePoints",String.valueOf(Util.vmHasLOATracePoints()));
		
		
		// Convert the system properties to a string array
		Enumeration<?> e = p.propertyNames();
		// p has no defaults, so propertyNames yields exactly p.size() names and the array is
		// filled completely; the order is that of the hashtable.
		String [] propsArray = new String[p.size()];
		int i = 0;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String prop = key + "=" + p.getProperty(key);
			propsArray[i] = prop;
			i++;
		}					
						
		return propsArray;
	}
}
