/*
 * Gathers Health Center agent settings from comma-separated launch options, which may be followed
 * by an XML properties block, from JVM system properties and from a healthcenter.properties file,
 * and answers typed queries about them. Options are kept as a set of trimmed strings. Most getters
 * check that set first, then fall back to findProperty, which reads the system property and,
 * failing that, the lazily loaded file. Values taken from the file or chosen from options are
 * written back into system properties, so those become the shared store that later lookups and
 * getProperties read. Static checks test option and property values against numeric ranges, enum
 * names and file-system entries, and log localized warnings.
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
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance owns its option set and its properties-file cache, but every value it settles on
 * is published into JVM-wide system properties, so instances share state through them.
 */
public class HealthCenterOptionHandler {

	/**
	 * Unitary options are given bare, without a value, in the comma-separated option string.
	 */
	private static final String KEEP_DEFAULT_TRACE = "keepDefaultTrace";
	private static final String KEEP_ALIVE = "keepAlive";
	private static final String DYNAMIC_TRACE = "dynamicTrace";

	public static final String HEALTH_CENTER_PROPERTY_PREFIX = "com.ibm.java.diagnostics.healthcenter.";
	/**
	 * Keys with this prefix carry VM capability flags that getProperties adds, each turned into
	 * text.
	 */
	public static final String CAPABILITY_PROPERTY_PREFIX = "com.ibm.diagnostics.healthcenter.capability.";

	private static final String DEFAULT_TRACE_OVERRIDE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "leave.default.trace";
	private static final String NODYNAMIC_TRACE_OVERRIDE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "leave.dynamic.trace";
	private static final String DATA_COLLECTION_LEVEL_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "data.collection.level";
	private static final String AGENT_PATH_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX +"agent.path";
	public static final String CONFIG_OVERRIDE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "config";

	/**
	 * Instance methods call it directly, so it must be non-null for them.
	 */
	private final Logger logger;

	// healthcenter.properties file
	private static final String HEALTHCENTER_PROPERTIES_FILE_NAME = "healthcenter.properties";

	// Circular buffer size
	private static final String MAX_CIRCULAR_BUFFER_SIZE_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.bufferSize";

	// Stack trace depth
	private static final String STACK_TRACE_DEPTH = HEALTH_CENTER_PROPERTY_PREFIX + "stack.trace.depth";

	// Allocation threshold properties
	private static final String ALLOCATION_THRESHOLD_LOW = HEALTH_CENTER_PROPERTY_PREFIX + "allocation.threshold.low";
	private static final String ALLOCATION_THRESHOLD_HIGH = HEALTH_CENTER_PROPERTY_PREFIX + "allocation.threshold.high";

	//Thread collection interval
	private static final String THREAD_COLLECTION_INTERVAL = HEALTH_CENTER_PROPERTY_PREFIX + "thread.collection.interval";

	// Thread data stack_depth property
	private static final String THREAD_STACK_DEPTH = HEALTH_CENTER_PROPERTY_PREFIX + "thread.stack.depth";

	// JRE directory name
	private static final String JRE = "jre";
	private static final String LIB = "lib";
	/**
	 * Holds the text "true"; checkTrue compares upper-cased input to its upper-case form, while
	 * populateProperties compares raw values to it exactly.
	 */
	private static final String TRUE = (new Boolean(true)).toString();


	private static final String JAVA_HOME = "java.home";

	// Valid arguments
	private static final String PORT_ARGUMENT = "port";
	private static final String LEVEL_ARGUMENT = "level";
	private static final String TRANSPORT_ARGUMENT = "transport";
	private static final String PATH_ARGUMENT = "path";

	// Port values
	private static final int MAX_PORT = 65535;

	// Properties file location
	public static final String CONFIG_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.properties.file";

	// Authentication file location
	public static final String AUTHENTICATION_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.authentication.file";
	/**
	 * Set by populateProperties from the authentication location property; stays null when that
	 * property is not found.
	 */
	private String autheFile = null;

	// Authorization file location
	public static final String AUTHORIZATION_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.authorization.file";
	private String authoFile = null;

	// SSL properties
	public static final String SSL_KEYSTORE_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.keyStore";
	/**
	 * The SSL fields are filled by populateProperties and are null when undefined; the getters
	 * further down supply the fallbacks between them.
	 */
	private String sslKeystore = null;
	public static final String SSL_KEYSTORE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.keyStorePassword";
	private String sslKeystorePassword = null;
	public static final String SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.keyStoreCertificatePassword";
	private String sslKeystoreCertificatePassword = null;
	public static final String SSL_TRUSTSTORE_LOCATION_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.trustStore";
	private String sslTruststore = null;
	public static final String SSL_TRUSTSTORE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.trustStorePassword";
	private String sslTruststorePassword = null;
	public static final String SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.ssl.trustStoreCertificatePassword";
	private String sslTruststoreCertificatePassword = null;

	// MBean start delay in seconds
	public static final String START_DELAY_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.start.delay.seconds";
	/**
	 * Stays 0 unless populateProperties parses a whole-number start delay property.
	 */
	private int startDelaySeconds = 0;

	// Remote ORB location
	public static final String ORB_HOSTNAME_PROPERTY = "com.ibm.CORBA.LocalHost";
	public static final String ORB_PORT_PROPERTY = "com.ibm.CORBA.ListenerPort";

	// Remote RMI location
	public static final String RMI_HOSTNAME_PROPERTY = "java.rmi.server.hostname";

	// JMX builder
	public static final String JMX_BUILDER_PROPERTY = "javax.management.builder.initial";
	public static final String CLEAR_BUILDER_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "clear.jmx.initial.builder";
	/**
	 * Becomes true only when the clear-builder property equals exactly "true" in
	 * populateProperties.
	 */
	private boolean tryOverrideBuilder = false;

	// Override MBean server
	public static final String USE_PLATFORM_MBEANSERVER_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "use.platformmbeanserver";
	private boolean usePlatformMBeanServer = false;

	// Agent start port
	public static final String AGENT_PORT_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.port";
	/**
	 * Default agent port, replaced by workOutStartPort or setAgentPort.
	 */
	private int startPort = 1972;

	// Headless output directory
	private static final String OUTPUT_DIRECTORY_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "output.directory";
	private static final String HEADLESS_OUTPUT_DIRECTORY_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "headless.output.directory";
	private static final String HEADLESS_USER_FILE_NAME = HEALTH_CENTER_PROPERTY_PREFIX + "headless.filename";
	private static final String AGENT_TRANSPORT_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX + "agent.transport";
	public static final String AGENT_IIOP_PORT_PROPERTY = HEALTH_CENTER_PROPERTY_PREFIX+ "agent.iiop.port";

	// Headless collect parameters
	private static final String HEADLESS_START_DELAY = HEALTH_CENTER_PROPERTY_PREFIX + "headless.delay.start";
	private static final String HEADLESS_RUN_DURATION = HEALTH_CENTER_PROPERTY_PREFIX + "headless.run.duration";
	private static final String HEADLESS_RUN_PAUSE_DURATION = HEALTH_CENTER_PROPERTY_PREFIX + "headless.run.pause.duration";
	private static final String HEADLESS_RUN_NUMBER_OF_RUNS = HEALTH_CENTER_PROPERTY_PREFIX + "headless.run.number.of.runs";
	private static final String HEADLESS_RUN_FILES_TO_KEEP = HEALTH_CENTER_PROPERTY_PREFIX + "headless.files.to.keep";
	private static final String HEADLESS_MAX_FILE_SIZE = HEALTH_CENTER_PROPERTY_PREFIX + "headless.files.max.size";

	// PID of the JVM healthcenter is attaching to
	private int pid = 0;

	// Command arguments
	private Set<String> agentArguments = new HashSet<String>();

	// Valid unitary options.
	private final static String[] hcUnitaryOptions = {KEEP_DEFAULT_TRACE, KEEP_ALIVE, DYNAMIC_TRACE};

	// Valid properties
	private final static String[] hcPropertyKeys = {HEALTH_CENTER_PROPERTY_PREFIX + "agent.debug",
													DEFAULT_TRACE_OVERRIDE_PROPERTY,
													NODYNAMIC_TRACE_OVERRIDE_PROPERTY,
													DATA_COLLECTION_LEVEL_PROPERTY,
													MAX_CIRCULAR_BUFFER_SIZE_PROPERTY,
													STACK_TRACE_DEPTH,
													ALLOCATION_THRESHOLD_LOW,
													ALLOCATION_THRESHOLD_HIGH,
													CONFIG_LOCATION_PROPERTY,
													AUTHENTICATION_LOCATION_PROPERTY,
													AUTHORIZATION_LOCATION_PROPERTY,
													START_DELAY_PROPERTY,
													CLEAR_BUILDER_PROPERTY,
													USE_PLATFORM_MBEANSERVER_PROPERTY,
													AGENT_PORT_PROPERTY,
													HEADLESS_OUTPUT_DIRECTORY_PROPERTY,
													AGENT_TRANSPORT_PROPERTY,
													SSL_KEYSTORE_LOCATION_PROPERTY,
													SSL_KEYSTORE_PASSWORD_PROPERTY,
													SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY,
													SSL_TRUSTSTORE_LOCATION_PROPERTY,
													SSL_TRUSTSTORE_PASSWORD_PROPERTY,
													SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY,
													HEADLESS_START_DELAY,
													HEADLESS_RUN_DURATION,
													HEADLESS_RUN_PAUSE_DURATION,
													HEADLESS_RUN_NUMBER_OF_RUNS,
													THREAD_COLLECTION_INTERVAL,
													HEADLESS_RUN_FILES_TO_KEEP,
													AGENT_IIOP_PORT_PROPERTY,
													HEADLESS_MAX_FILE_SIZE,
													HEADLESS_USER_FILE_NAME,
													CONFIG_OVERRIDE_PROPERTY
};

	/**
	 * Holds the same keys as hcPropertyKeys for constant-time membership checks in
	 * validateHCProperties.
	 */
	private static final Set<String> hcPropertyKeySet = new HashSet<String>();

	/**
	 * Runs once at class load, so the set is full before any static validation call reads it.
	 */
	static
	{
		for (String s : hcPropertyKeys)
		{
			hcPropertyKeySet.add(s);
		}
	}

	/**
	 * Contents of healthcenter.properties, loaded lazily by getHealthCenterProperties; stays null
	 * if no readable file is found, so the search is repeated on later calls.
	 */
	private Properties props = null;
	/**
	 * Cached result of getDataCollectionLevel; setDataCollectionLevel replaces it directly.
	 */
	private DataCollectionLevel level = null;
	/**
	 * Cached result of getAgentPath; reset to null when a candidate path is rejected.
	 */
	private String agentPath = null;

	/**
	 * Leaves the option set empty and does not call populateProperties, so start delay, builder
	 * flags, port and SSL fields keep their initial values; options only appear if validateOptions
	 * is called.
	 */
	public HealthCenterOptionHandler(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Expects args[0] to be a process id and args[1] the option string. The order of the steps
	 * matters, since populateProperties reads the options parsed just before it.
	 */
	public HealthCenterOptionHandler(String[] args) {
		logger = AgentLogFactory.setUpLogging(this.getClass());
		String pidString;

		if (args != null && args.length > 0) {
			pidString = args[0];
		} else {
			// Without arguments the launcher's pid property is used; if that is absent too,
			// parsing null throws and pid stays 0.
			pidString = System.getProperty("sun.java.launcher.pid");
		}
		try {
			pid = Integer.parseInt(pidString);
			AgentLogFactory.setPid(pid);
		} catch (Throwable t) {
			// Any parse failure, including a null string, is only logged at fine level, leaving
			// pid at 0 and the log factory without a pid.
			logger.fine(MessageFormat.format(Messages.getString("HCLaunchMBean.invalid.process.id"), pidString));
		}
		// Process the remaining arguments
		if (args != null && args.length > 1) {
			String optionString = args[1];

			processArg(optionString);
		}

		// Process any static properties
		populateProperties();
	}

	/**
	 * Splits the argument at the first "<?xml": text before it is comma-separated options and the
	 * rest is an XML properties document. For "port=1972,level=full<?xml ..." the options
	 * port=1972 and level=full are stored and the XML entries become system properties.
	 */
	private void processArg(String optionString) {

		int propertiesIndex = optionString.indexOf("<?xml");

		if (propertiesIndex < 0) {
			processOptions(optionString);
		} else {
			String options = optionString.substring(0, propertiesIndex);
			String propertiesXml = optionString.substring(propertiesIndex);

			processOptions(options);

			Properties props = processProperties(propertiesXml);
			// Runs before the constructor's populateProperties, so values from the XML block win
			// over the properties file in findProperty.
			setSystemProperties(props);
		}
	}

	/**
	 * Copies every entry into JVM system properties, replacing any existing value with the same
	 * key; a null argument, which processProperties returns on failure, is ignored.
	 */
	private void setSystemProperties(Properties props) {

		if (null == props) {
			return;
		}
		Enumeration<Object> keys = props.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = props.getProperty(key);

			System.setProperty(key, value);
		}
	}

	/**
	 * Each comma-separated item is trimmed and empty items are dropped, so " port=1972
	 * ,,keepAlive" adds port=1972 and keepAlive. The set accumulates across calls, collapses
	 * duplicates and has no defined iteration order.
	 */
	private void processOptions(String optionString) {
		String[] options = optionString.split(",");
		for (String option : options) {

			String cleanOption = option.trim();

			if (cleanOption.length() != 0) {
				agentArguments.add(cleanOption);
			}
		}
	}

	/**
	 * Process the argument option in [key]:[value] or [key]=[value] format.
	 *
	 * This method will just return the value of option [value] if matched key
	 * The caller is expected to call this multiple times with all possible
	 * option strings
	 *
	 * @param option
	 *            - the string to parse
	 * @param key
	 *            - what the key should be
	 * @return - the value [value] of the option
	 */
	public static String processOption(String option, String key) {

		String value = null;

		// Splits at the first ':' or '=', whichever comes first, and keeps the rest whole:
		// "path=C:\hc" gives key path and value C:\hc, while "port" gives one part and a null
		// result.
		String[] parts = option.split("[:=]", 2);

		if (parts.length == 2) {
			if (parts[0].equals(key)) {
				// An empty value such as "port=" also yields null, so callers treat it like an
				// absent option.
				if (parts[1].length() != 0) {
					value = parts[1];
				}
			}
		}
		return value;
	}

	/**
	 * validateOptions
	 *
	 * Check that all specified options are valid
	 *
	 * @param optionString
	 */
	public boolean validateOptions(String optionString) {

		// The options join the shared set before checking, so later getters also see them, and
		// options from earlier calls are checked again.
		processOptions(optionString);

		boolean success = true;

		// Process the list of options

		for (String option : agentArguments) {

			String key = null;
			String value = null;
			boolean foundOption = true;

			String[] parts = option.split("[:=]", 2);
			// One part means a unitary option, which must match hcUnitaryOptions exactly; two
			// parts mean key and value, where only port, level, transport and path are known keys.
			switch (parts.length) {
			// No equals sign so must be unitary option
			case 1:
				foundOption = false;
				key = option;
				for (String hcOption : hcUnitaryOptions) {
					if (key.equals(hcOption)) {
						foundOption = true;
						break;
					}
				}
				break;
			// key=value
			case 2:
				if (parts[1].length() != 0) {
					key = parts[0];
					value = parts[1];
					String vu = value.toUpperCase();

					// Check the value is valid

					if (key.equals(PORT_ARGUMENT)) {
						// Port must be a whole number from 0 to 65535, so "70000" and "-1" both
						// fail.
						foundOption = checkNumberRange(value, 0, MAX_PORT);
					} else if (key.equals(LEVEL_ARGUMENT)) {
						try {
							// Level and transport values are matched to enum constant names
							// case-insensitively through the upper-cased copy; a name with no
							// constant throws and marks the option invalid.
							DataCollectionLevel.valueOf(vu);
						} catch (IllegalArgumentException iae) {
							foundOption = false;
						}
					} else if (key.equals(TRANSPORT_ARGUMENT)) {
						try {
							TransportType.valueOf(vu);
						} catch (IllegalArgumentException iae) {
							foundOption = false;
						}
					} else if (key.equals(PATH_ARGUMENT)) {

						// The path must name an existing directory at validation time.
						foundOption = checkDir(value);
					} else {
						foundOption = false;
					}
				} else {
					foundOption = false;
				}
				break;
			default:
				foundOption = false;
				break;
			}
			// Every invalid option is logged, not only the first, and the overall result becomes
			// false.
			if (!foundOption) {
				logWarning(logger, "HCLaunchMBean.invalid.argument", option);
				success = false;
			}
		}

		return success;
	}

	/**
	 * Parses the text with Properties.loadFromXML using its UTF-8 bytes. Any failure, including a
	 * document not in the properties XML format, is logged as severe and gives null.
	 */
	private Properties processProperties(String propertiesXml) {

		Properties props;

		try {
			InputStream stream = new ByteArrayInputStream(propertiesXml.getBytes("UTF-8"));
			props = new Properties();

			props.loadFromXML(stream);
		} catch (Exception e) {
			logSevere(logger, "HCLaunchMBean.error.exception", e.toString());
			return null;
		}
		return props;
	}

	/**
	 * Checks a whole property set and can run with a null logger. Known keys get a value check
	 * chosen by key, and prefixed keys missing from hcPropertyKeySet count as unknown. Known keys
	 * with no branch below, such as the files-to-keep, IIOP port, max file size and headless file
	 * name keys, pass with any value.
	 */
	public static boolean validateHCProperties(Properties props, Logger logger) {
		boolean success = true;
		Enumeration<Object> eProps = props.keys();

		while (eProps.hasMoreElements()) {
			String key = (String) eProps.nextElement();
			boolean foundOption = true;

			// Only keys carrying a Health Center prefix are validated; other keys are accepted as they are
			if (key.startsWith("com.ibm.diagnostics.healthcenter")
					|| key.startsWith("com.ibm.java.diagnostics.healthcenter")) {

				if (hcPropertyKeySet.contains(key)) {
					String value = props.getProperty(key);
					// Boolean and enum checks use this upper-cased copy; numeric, file and
					// directory checks use the original value.
					String vu = value.toUpperCase();

					// Check the value is valid
					if (key.equals(AGENT_PORT_PROPERTY)) {
						foundOption = checkNumberRange(value, 0, MAX_PORT);
					} else if (key.equals(AGENT_TRANSPORT_PROPERTY)) {
						try {
							TransportType.valueOf(vu);
						} catch (IllegalArgumentException iae) {
							foundOption = false;
						}
					} else if (key.equals(CLEAR_BUILDER_PROPERTY)) {
						foundOption = checkTrue(vu);
					} else if (key.equals(USE_PLATFORM_MBEANSERVER_PROPERTY)) {
						foundOption = checkTrue(vu);
					} else if (key.equals(START_DELAY_PROPERTY)) {
						// A max below min means no upper bound, so here any whole number from 0 up
						// passes.
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(NODYNAMIC_TRACE_OVERRIDE_PROPERTY)) {
						foundOption = checkTrue(vu);
					} else if (key.equals(DEFAULT_TRACE_OVERRIDE_PROPERTY)) {
						foundOption = checkTrue(vu);
					} else if (key.equals(MAX_CIRCULAR_BUFFER_SIZE_PROPERTY)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(STACK_TRACE_DEPTH)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(ALLOCATION_THRESHOLD_LOW)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(ALLOCATION_THRESHOLD_HIGH)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(HEALTH_CENTER_PROPERTY_PREFIX
							+ "agent.debug")) {
						foundOption = checkTrue(vu);
					} else if (key.equals(AUTHENTICATION_LOCATION_PROPERTY)) {
						// File checks require an existing regular file, directory checks an
						// existing directory.
						foundOption = checkFile(value);
					} else if (key.equals(AUTHORIZATION_LOCATION_PROPERTY)) {
						foundOption = checkFile(value);
					} else if (key.equals(CONFIG_LOCATION_PROPERTY)) {
						foundOption = checkFile(value);
					} else if (key.equals(DATA_COLLECTION_LEVEL_PROPERTY)) {
						try {
							DataCollectionLevel.valueOf(vu);
						} catch (IllegalArgumentException iae) {
							foundOption = false;
						}
					} else if (key.equals(SSL_KEYSTORE_LOCATION_PROPERTY)) {
						foundOption = checkFile(value);
					} else if (key.equals(SSL_KEYSTORE_PASSWORD_PROPERTY)) {
						foundOption = checkPassword(value);
					} else if (key.equals(SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY)) {
						foundOption = checkPassword(value);
					} else if (key.equals(SSL_TRUSTSTORE_LOCATION_PROPERTY)) {
						foundOption = checkFile(value);
					} else if (key.equals(SSL_TRUSTSTORE_PASSWORD_PROPERTY)) {
						foundOption = checkPassword(value);
					} else if (key.equals(SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY)) {
						foundOption = checkPassword(value);
					} else if (key.equals(HEADLESS_OUTPUT_DIRECTORY_PROPERTY)) {
						foundOption = checkDir(value);
					} else if (key.equals(HEADLESS_START_DELAY)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(HEADLESS_RUN_DURATION)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(HEADLESS_RUN_PAUSE_DURATION)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(HEADLESS_RUN_NUMBER_OF_RUNS)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(THREAD_COLLECTION_INTERVAL)) {
						foundOption = checkNumberRange(value, 0, -1);
					} else if (key.equals(CONFIG_OVERRIDE_PROPERTY)) {
						foundOption = checkDir(value);
					}

					// Failures do not stop the loop, so every bad value is logged before the
					// result is returned.
					if (!foundOption) {
						// Without a logger the warning is skipped, but the failure still counts.
						if (null != logger) {
							logWarning(logger, "HCLaunchMBean.invalid.value", value, key);
						}
						success = foundOption;
					}
				} else {
					// Unknown property
					if (null != logger) {
						logWarning(logger, "HCLaunchMBean.unknown.property", key );
					}
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * Parses value as an int and accepts it if it is at least min and, when max >= min, at most
	 * max. With min 0 and max 65535, "1972" passes and "65536" fails; text that is not a whole
	 * number or exceeds the int range throws NumberFormatException and fails.
	 */
	private static boolean checkNumberRange(String value, int min, int max) {

		int nValue;
		boolean success = true;

		try {
			nValue = new Integer(Integer.parseInt(value));
			if (nValue < min) {
				success = false;
			}

			if ((max >= min) && (nValue > max)) {
				success = false;
			}
		} catch (NumberFormatException e) {
			success = false;
		}
		return success;
	}

	private static boolean checkTrue(String value) {
		boolean success = true;
		// Callers pass an upper-cased value, so "true" or "false" in any case passes validation.
		if (!value.equals(TRUE.toUpperCase()) && !value.equals(Boolean.FALSE.toString().toUpperCase())) {
			success = false;
		}
		return success;
	}

	private static boolean checkFile(String value) {
		return checkFileDir(value, true);
	}


	private static boolean checkDir(String value) {
		return checkFileDir(value, false);
	}

	/**
	 * Returns false for a missing entry, for the wrong kind of entry, and for any exception during
	 * the checks, including a null value, for which the File constructor throws.
	 */
	private static boolean checkFileDir(String value, boolean wantFile) {
		try {

			File f = new File(value);

			if (!f.exists()) {
				return false;
			} else {
				if (wantFile) {

					if (!f.isFile()) {
						return false;
					}
				} else {
					if (!f.isDirectory()) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static boolean checkPassword(String value) {
		return true;
	}

	public int getPid() {
		return pid;
	}


	/**
	 * determine if a dynamic overide was specified return true if dynamic
	 * overide was specified, false otherwise
	 */
	public boolean isDynamicOverride() {

		// A dynamicTrace option wins and is published as the override property set to "true", so
		// later lookups see it.
		for (String s : agentArguments) {
			String trimmedString = s.trim();

			if (trimmedString.equals(DYNAMIC_TRACE)) {
				setProperty(NODYNAMIC_TRACE_OVERRIDE_PROPERTY, TRUE);
				return true;
			}
		}

		// Otherwise only the presence of the property matters: any value, including "false",
		// returns true.
		if ((findProperty(NODYNAMIC_TRACE_OVERRIDE_PROPERTY)) != null) {
			return true;
		}

		return false;

	}

	/**
	 * Finds the agent directory from path options first, then from the agent path system property,
	 * caching a success in agentPath. For a candidate /opt/hc, /opt/hc/jre is returned if it is a
	 * directory, otherwise /opt/hc itself if it is one; either is made absolute and published as
	 * the agent path property.
	 */
	public String getAgentPath() {

		if (null != agentPath) {
			return agentPath;
		}

		// Check arguments
		for (String s : agentArguments) {
			// Path options are tried in set order; a rejected one is logged and reset to null, and
			// the loop goes on to the next option.
			agentPath = processOption(s, PATH_ARGUMENT);

			if (null != agentPath) {
				String actualPath = agentPath;

				File f = new File(actualPath);

				File agentFile = new File(actualPath, JRE);
				if (checkDir(agentFile.getAbsolutePath())) {
					agentPath = agentFile.getAbsolutePath();
					setProperty(AGENT_PATH_PROPERTY, agentPath);
					return agentPath;
				} else if (checkDir(f.getAbsolutePath())) {
					agentPath = f.getAbsolutePath();
					setProperty(AGENT_PATH_PROPERTY, agentPath);
					return agentPath;
				} else {
					logWarning(logger, "HCLaunchMBean.invalid.argument", new StringBuilder().append(PATH_ARGUMENT).append("=").append(agentPath).toString() );
					agentPath = null;
				}
			}
		}

		// Read straight from system properties rather than through findProperty, so this step does
		// not re-enter getHealthCenterProperties, which calls getAgentPath while searching for the
		// file.
		agentPath = System.getProperty(AGENT_PATH_PROPERTY);

		if (null != agentPath) {
			File f = new File(agentPath);
			File agentFile = new File(agentPath, JRE);

			if (checkDir(agentFile.getAbsolutePath())) {
				agentPath = agentFile.getAbsolutePath();
				setProperty(AGENT_PATH_PROPERTY, agentPath);
				return agentPath;
			} else if (checkDir(f.getAbsolutePath())) {
				agentPath = f.getAbsolutePath();
				setProperty(AGENT_PATH_PROPERTY, agentPath);
				return agentPath;
			} else {
				logWarning(logger, "HCLaunchMBean.invalid.argument", new StringBuilder().append(PATH_ARGUMENT).append("=").append(agentPath).toString() );
				agentPath = null;
			}
		}

		// Null when neither source names an existing directory; nothing is cached then, so the
		// next call searches again.
		return agentPath;
	}

	/**
	 * getDataCollectionLevel
	 *
	 * A "level:" or "level=" argument takes precedence, then the data
	 * collection level property, otherwise FULL is used.
	 *
	 * @return the data collection level
	 */
	public DataCollectionLevel getDataCollectionLevel() {

		// A cached level, from an earlier call or from setDataCollectionLevel, is returned without
		// looking at options or properties.
		if (null != level) {
			return level;
		}
		for (String s : agentArguments) {

			String requestedLevel;

			requestedLevel = processOption(s, LEVEL_ARGUMENT);

			if (null != requestedLevel) {
				level = getLevelFromString(requestedLevel);
				// The chosen level is published under its enum name, so a later findProperty sees
				// the normalized value.
				setProperty(DATA_COLLECTION_LEVEL_PROPERTY, level.name());
				return level;
			}
		}
		String requestedLevel = findProperty(DATA_COLLECTION_LEVEL_PROPERTY);
		if (null != requestedLevel) {
			// Not republished here, because findProperty has already copied a non-empty file value
			// into system properties, and a system property value is already there.
			level = getLevelFromString(requestedLevel);
			return level;
		}

		// With no option and no property, FULL is used and published.
		level = DataCollectionLevel.FULL;
		setProperty(DATA_COLLECTION_LEVEL_PROPERTY, level.name());
		return level;
	}

	/**
	 * Upper-cases before matching enum names, so "full" selects FULL; an unknown name is logged
	 * and replaced by FULL rather than failing.
	 */
	private DataCollectionLevel
	getLevelFromString(String requestedLevel) {
		DataCollectionLevel level;

		String actualLevel = requestedLevel.toUpperCase();

		try {

			level = DataCollectionLevel.valueOf(actualLevel);

		} catch (IllegalArgumentException iae) {

			logWarning(logger, "HCLaunchMBean.bad.level", requestedLevel);

			level = DataCollectionLevel.FULL;
		}
		return level;
	}

	/**
	 * Works like getLevelFromString but for event levels, and an unknown name gives null instead
	 * of a default.
	 */
	private EventCollectionLevel getEventFromString(String requestedEvent) {

		EventCollectionLevel events;

		String actualLevel = requestedEvent.toUpperCase();

		try {

			events = EventCollectionLevel.valueOf(actualLevel);

		} catch (IllegalArgumentException iae) {

			logWarning(logger, "HCLaunchMBean.bad.event", requestedEvent);

			return null;
		}
		return events;
	}
	/*
	 * Pick up the properties which we expect to be present.
	 */
	private void populateProperties() {
		String stringProperty = null;

		// Each lookup goes through findProperty, so system properties take precedence over the
		// file, and file values found here are copied into system properties.
		stringProperty = findProperty(START_DELAY_PROPERTY);
		if (null != stringProperty) {
			try {
				// A non-integer value is logged and the delay stays 0; negative integers are
				// accepted here.
				startDelaySeconds = new Integer(stringProperty);
				String message = MessageFormat.format(Messages.getString("HCLaunchMBean.start.delay.overridden"), START_DELAY_PROPERTY, startDelaySeconds);
				logger.config(message);

			} catch (Throwable t) {
				logWarning(logger, "HCLaunchMBean.bad.integer", START_DELAY_PROPERTY, stringProperty);
			}
		}

		stringProperty = findProperty(CLEAR_BUILDER_PROPERTY);
		// Only the exact string "true" turns these switches on; other casings that
		// validateHCProperties accepts leave them off.
		if (null != stringProperty && stringProperty.equals(TRUE)) {
			tryOverrideBuilder = true;
			logger.config(MessageFormat.format(Messages.getString("HCLaunchMBean.override"), CLEAR_BUILDER_PROPERTY, JMX_BUILDER_PROPERTY));
		}

		stringProperty = findProperty(USE_PLATFORM_MBEANSERVER_PROPERTY);
		if (null != stringProperty && stringProperty.equals(TRUE)) {
			usePlatformMBeanServer = true;
			String message = MessageFormat.format(Messages.getString("HCLaunchMBean.using.platform.mbean.server"), USE_PLATFORM_MBEANSERVER_PROPERTY);
			logger.config(message);
		}

		// Reads agentArguments, so options must already be parsed.
		workOutStartPort();

		// File names for ACL. null if not found etc...
		autheFile = findProperty(AUTHENTICATION_LOCATION_PROPERTY);

		authoFile = findProperty(AUTHORIZATION_LOCATION_PROPERTY);

		// SSL properties
		sslKeystore = findProperty(SSL_KEYSTORE_LOCATION_PROPERTY);
		sslKeystorePassword = findProperty(SSL_KEYSTORE_PASSWORD_PROPERTY);
		sslKeystoreCertificatePassword = findProperty(SSL_KEYSTORE_CERTIFICATE_PASSWORD_PROPERTY);
		sslTruststore = findProperty(SSL_TRUSTSTORE_LOCATION_PROPERTY);
		sslTruststorePassword = findProperty(SSL_TRUSTSTORE_PASSWORD_PROPERTY);
		sslTruststoreCertificatePassword = findProperty(SSL_TRUSTSTORE_CERTIFICATE_PASSWORD_PROPERTY);
	}

	/** Work out start port
	 *
	 * Argument over writes property, property overwrites default.
	 *
	 */

	private void workOutStartPort() {

		String propertyPort;
		String argumentPort;
		boolean portOverriden = false;

		// Argument easy it overrides everything
		for (String s : agentArguments) {

			// Every port option is examined and each valid one overwrites startPort, so with
			// several port options the result depends on the set's undefined order. An
			// out-of-range value is logged and leaves the port unchanged.
			argumentPort = processOption(s, PORT_ARGUMENT);

			if (null != argumentPort) {
				try {

					if (checkNumberRange(argumentPort, 0, MAX_PORT)) {
						startPort = Integer.parseInt(argumentPort);
						portOverriden = true;
					} else {
						logWarning(logger, "HCLaunchMBean.invalid.argument", s);
					}

				} catch (Throwable e) {
					logWarning(logger, "HCLaunchMBean.bad.integer", PORT_ARGUMENT, argumentPort);
				}
			}
		}
		// Only a port taken from the options is published here; a port from the property is
		// already in system properties, copied there by findProperty if it came from the file.
		if (portOverriden) {
			setProperty(AGENT_PORT_PROPERTY, Integer.toString(startPort));
		} else {

			propertyPort = findProperty(AGENT_PORT_PROPERTY);

			if (null != propertyPort) {
				try {
					// An invalid property value is logged and the default 1972 stays in force.
					if (checkNumberRange(propertyPort, 0, MAX_PORT)) {
						startPort = Integer.parseInt(propertyPort);
						String message = MessageFormat.format(Messages.getString("HCLaunchMBean.overriding.start.port"), AGENT_PORT_PROPERTY, startPort);
						logger.config(message);
					} else {
						logWarning(logger, "HCLaunchMBean.invalid.value", propertyPort, AGENT_PORT_PROPERTY);
					}
				} catch (Throwable e) {
					logWarning(logger, "HCLaunchMBean.bad.integer", AGENT_PORT_PROPERTY, propertyPort);
				}

			}

		}
	}
	/*
	 * Load properties file if we haven't already done so.
	 */
	private Properties getHealthCenterProperties() {

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Requested health center properties.");
		}
		// The search runs only while props is null: the explicit config location property, then
		// healthcenter.properties in the working directory, then lib under the agent path, then
		// lib under java.home. Each step is tried only if the previous candidate does not exist.
		if (null == props) {
			File propFile = null;

			// Work out where the properties file is

			// From system property?
			String propFileName = System.getProperty(CONFIG_LOCATION_PROPERTY);

			if (null != propFileName) {
				propFile = new File(propFileName);
			}
			// Properties file in the working directory?
			if (null == propFile || !propFile.exists()) {
				propFile = new File(HEALTHCENTER_PROPERTIES_FILE_NAME);
			}

			// Agent path?
			if (null == propFile || !propFile.exists()) {
				// getAgentPath may publish the agent path system property as a side effect.
				String fPath = getAgentPath();
				if (null != fPath) {
					File lib = new File(fPath, LIB);
					propFile = new File(lib, HEALTHCENTER_PROPERTIES_FILE_NAME);

				}
			}
			// Finally go for JRE
			if (null == propFile || !propFile.exists()) {
				String javaHome = System.getProperty(JAVA_HOME);
				File lib = new File(javaHome, LIB);
				propFile = new File(lib, HEALTHCENTER_PROPERTIES_FILE_NAME);
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, MessageFormat.format("Loading health center properties from {0}.", propFile.getAbsolutePath()));
			}

			// A missing or unreadable final candidate is logged and props stays null.
			if (propFile.exists() && propFile.canRead()) {

				InputStream pStream = null;
				try {

					pStream = new FileInputStream(propFile);
					// props is assigned before loading, so if reading fails part-way it keeps an
					// empty or partly filled set and the search is not repeated.
					props = new Properties();
					props.load(pStream);

				} catch (Exception e) {
					// Failed to read properties file
					logWarning(logger, "HCLaunchMBean.could.not.load.properties", propFile.getAbsolutePath() );
				} finally {
					try {
						pStream.close();
					} catch (IOException ioe) {
					}
				}
			} else {
				logWarning(logger, "HCLaunchMBean.bad.properties.file", propFile.getAbsolutePath());
			}

		}

		// May be null
		if (logger.isLoggable(Level.FINER)) {
			String message = MessageFormat.format("Returning health center properties {0}", props);
			logger.log(Level.FINER, message);
		}
		return props;
	}

	/**
	 * Find a specific property
	 *
	 * @param propertyName
	 * 			- the property to find
	 * @return the value of the property or null if it is not defined anywhere
	 */
	private String findProperty(String propertyName) {

		// Looks the name up in system properties first and only on a miss consults the properties
		// file, loading it on first need.
		String propertyValue = null;

		if (logger.isLoggable(Level.FINER)) {
			String message = MessageFormat.format("Requested {0} property.", propertyName);
			logger.log(Level.FINER, message);
		}
		propertyValue = System.getProperty(propertyName);
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, MessageFormat.format("{0} property is {1} in system properties.", propertyName, propertyValue));
		}
		// If its not in system properties look in the Health Center properties
		// file

		if (null == propertyValue) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, MessageFormat.format("Requesting {0} from health center properties.", propertyName));
			}
			Properties hcProperties = getHealthCenterProperties();

			if (hcProperties != null) {
				propertyValue = hcProperties.getProperty(propertyName);
				if (logger.isLoggable(Level.FINEST)) {
					String  message = MessageFormat.format("Health center properties existed and {0} was {1}.", propertyName, propertyValue);
					logger.log(Level.FINEST, message);
				}
				//If found in Health Center properties file propagate the property to the System properties.
				if ( null != (propertyValue) && propertyValue.length() != 0 ) {
					// Copying the value means the next lookup is answered from system properties
					// and getProperties sees it; empty file values are returned but not copied.
					setProperty(propertyName, propertyValue);
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			String  message = MessageFormat.format("Returning {0} for {1} property.", propertyValue, propertyName);
			logger.log(Level.FINER, message);
		}
		return propertyValue;
	}

	/**
	 * All publishing of settings goes through here, and the change is JVM-wide, visible to any
	 * code that reads system properties.
	 */
	private void setProperty(String property, String value) {
		if (logger.isLoggable(Level.FINEST)) {
			String  message = MessageFormat.format("Setting Health Center System property {0} with value {1}.", property,value);
			logger.log(Level.FINEST, message);
		}
		System.setProperty(property, value);
	}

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

	/**
	 * Falls back to the keystore password when no separate certificate password is set.
	 */
	public String getSslKeystoreCertificatePassword() {
		// If not set then return the keystore password
		if (null == sslKeystoreCertificatePassword) {
			return getSslKeystorePassword();
		}
		return sslKeystoreCertificatePassword;
	}

	/**
	 * Without a truststore location the keystore location is returned, so a single keystore
	 * property serves both roles.
	 */
	public String getSslTruststore() {
		// If no trust store then use keystore location
		if (null == sslTruststore) {
			return getSslKeystore();
		}
		return sslTruststore;
	}

	public String getSslTruststorePassword() {

		// If not set then use keystore password
		if (null == sslTruststorePassword) {
			return getSslKeystorePassword();
		}
		return sslTruststorePassword;
	}

	/**
	 * The fallback chain runs truststore certificate password, then truststore password, then
	 * keystore certificate password, which itself falls back to the keystore password. With only a
	 * keystore password set, all four SSL password getters return it.
	 */
	public String getSslTruststoreCertificatePassword() {

		// If not specified use truststore password and if that isn't specified use
		// keystore certificate password

		if (null == sslTruststoreCertificatePassword) {
			if (null == sslTruststorePassword) {
				return getSslKeystoreCertificatePassword();
			}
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
	 * Returns the raw text or null; parsing and defaults are left to the caller.
	 */
	public String getMaxCircularBufferSize() {
		return (findProperty(MAX_CIRCULAR_BUFFER_SIZE_PROPERTY));
	}

	/**
	 * Whether the keepAlive option was given.
	 */
	public boolean isKeepAlive() {
		// Compares whole trimmed options, so an option written keepAlive=true would not count.
		for (String s : agentArguments) {
			if (KEEP_ALIVE.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the vendor string lacks the checked text, the standard RuntimeMXBean input arguments
	 * are used; otherwise the VM class loaded by name is instantiated and its getVMArgs method is
	 * called reflectively. A reflective failure prints the exception message and returns null.
	 */
	public String[] getVMArgs() {
		String[] vmArgs = null;
		if (!System.getProperty("java.vm.vendor").contains("IBM")) {
			vmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments().toArray(new String[0]);
		} else {
			try {
				Class[] noParams = new Class[0];
				Class<?> IBMVMClass = Class.forName("com.ibm.oti.vm.VM");
				Object IBMVMObject = IBMVMClass.newInstance();
				Method getHelperThreadImplMethod = IBMVMClass.getDeclaredMethod("getVMArgs", noParams);
				vmArgs = (String[]) (String[]) getHelperThreadImplMethod.invoke(IBMVMObject, (Object[]) null);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		return vmArgs;

	}

	/**
	 * Returns false, which keeps default trace, when the keepDefaultTrace option is given, which
	 * also publishes the override property as "true", or when the override property exists with
	 * any value; returns true only when neither is present.
	 */
	public boolean shouldDisableDefaultTrace() {

		for (String s : agentArguments) {
			if (KEEP_DEFAULT_TRACE.equals(s)) {
				setProperty(DEFAULT_TRACE_OVERRIDE_PROPERTY, TRUE);
				return false;
			}
		}

		if ((findProperty(DEFAULT_TRACE_OVERRIDE_PROPERTY)) != null) {
			return false;
		}

		return true;
	}

	/**
	 * Replaces the cached level, so later getDataCollectionLevel calls return it without
	 * consulting options or properties; nothing is published.
	 */
	public void setDataCollectionLevel(DataCollectionLevel level)
	{
		this.level = level;
	}

	public String getStackTraceDepth() {
		return findProperty(STACK_TRACE_DEPTH);
	}

	/**
	 * A missing property gives null, which the Integer constructor rejects with
	 * NumberFormatException, so both missing and non-numeric values yield Integer.MAX_VALUE.
	 */
	public int getThreadStackDepth() {
		try {
			String inString = findProperty(THREAD_STACK_DEPTH);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return Integer.MAX_VALUE;
		}

	}

	public String getLowAllocationThreshold() {
		return findProperty(ALLOCATION_THRESHOLD_LOW);
	}

	public String getHighAllocationThreshold() {
		return findProperty(ALLOCATION_THRESHOLD_HIGH);
	}

	/**
	 * Prefers the headless output directory property and falls back to the general one when it is
	 * missing or empty; getOutputDirectory below checks them in the opposite order.
	 */
	public String getHeadlessOutputDirectory() {
		String dir = findProperty(HEADLESS_OUTPUT_DIRECTORY_PROPERTY);
		if (null == dir || dir.length() == 0) {
			dir = findProperty(OUTPUT_DIRECTORY_PROPERTY);
		}

		return dir;
	}

	public String getHeadlessFileName() {
		return findProperty(HEADLESS_USER_FILE_NAME);
	}

	public String getOutputDirectory() {
		String dir = findProperty(OUTPUT_DIRECTORY_PROPERTY);
		if (null == dir || dir.length() == 0) {
			dir = findProperty(HEADLESS_OUTPUT_DIRECTORY_PROPERTY);
		}

		return dir;
	}

	/**
	 * Missing or non-numeric values give 0 through the same NumberFormatException path, and the
	 * headless getters below follow this pattern.
	 */
	public int getHeadlessStartDelay() {

		try {
			String inString = findProperty(HEADLESS_START_DELAY);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public int getHeadlessRunPauseDuration() {

		try {
			String inString = findProperty(HEADLESS_RUN_PAUSE_DURATION);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public int getHeadlessRunDuration() {

		try {
			String inString = findProperty(HEADLESS_RUN_DURATION);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public int getHeadlessRunCount() {

		try {
			String inString = findProperty(HEADLESS_RUN_NUMBER_OF_RUNS);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public int getFilesToKeep() {

		try {
			String inString = findProperty(HEADLESS_RUN_FILES_TO_KEEP);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public int getMaxHeadlessFileSize() {

		try {
			String inString = findProperty(HEADLESS_MAX_FILE_SIZE);
			return new Integer(inString);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Zero, missing or non-numeric values become 30; any other value, negatives included, is
	 * returned as parsed.
	 */
	public int getTheadCollectionInterval() {
		try {
			String inString = findProperty(THREAD_COLLECTION_INTERVAL);
			int i = new Integer(inString);

			if(i == 0){
				i = 30; // seconds
			}

			return i;
		} catch (NumberFormatException nfe) {
			return 30; //seconds
		}
	}

	/**
	 * Chooses the transport from transport options, then from the transport property, then IIOP,
	 * matching enum names case-insensitively. Option and default choices are published; an invalid
	 * option is logged and the next one is tried. Unlike the level, the result is not cached, so
	 * each call repeats the search.
	 */
	public TransportType getTransportType() {

		for (String s : agentArguments) {
			String requestedTransport;

			requestedTransport = processOption(s, TRANSPORT_ARGUMENT);

			if (null != requestedTransport) {
				try {
					TransportType type = TransportType.valueOf(requestedTransport.toUpperCase());
					setProperty(getAgentTransportProperty(), type.name());
					return type;
				} catch (IllegalArgumentException iae) {
					logWarning(logger, "HCLaunchMBean.invalid.argument", s );
				}
			}
		}

		String transport = findProperty(getAgentTransportProperty());

		if (null != transport) {
			try {
				return TransportType.valueOf(transport.toUpperCase());
			} catch (IllegalArgumentException iae) {
				logWarning(logger, "HCLaunchMBean.invalid.value", transport, getAgentTransportProperty());
			}
		}

		TransportType type = TransportType.IIOP;
		setProperty(getAgentTransportProperty(), type.name());
		return type;
	}

	private static void logWarning(Logger logger, String string, Object ... objects ) {
		logMessage(logger, Level.WARNING, string, objects);
	}

	private static void logSevere(Logger logger, String string, Object ... objects ) {
		logMessage(logger, Level.SEVERE, string, objects);
	}

	/**
	 * Checks the level before formatting, so suppressed messages cost no lookup; the key is
	 * resolved through Messages and filled in with MessageFormat. The logger must be non-null.
	 */
	private static void logMessage(Logger logger, Level level, String string, Object ... objects ) {
		if (logger.isLoggable(level)) {
			logger.log(level, MessageFormat.format(Messages.getString(string), objects));
		}
	}

	/**
	 * Negative numbers are ignored, leaving both the field and the published property unchanged.
	 */
	public void setAgentPort(int portNumber) {
		if (portNumber >= 0) {
			startPort = portNumber;
			setProperty(AGENT_PORT_PROPERTY, Integer.toString(startPort));
		}
	}


	public static String getAgentTransportProperty()
	{
		return AGENT_TRANSPORT_PROPERTY;
	}

	public String getAgentIIOPPort(){
		return findProperty(AGENT_IIOP_PORT_PROPERTY);
	}

	/**
	 * Builds the settings list for a launch. The getters run first for their side effect of
	 * publishing normalized values into system properties; then file properties are merged with
	 * system properties, which overwrite file entries that share a key. Capability flags from Util
	 * are added last, and each entry is returned as key=value text.
	 */
	public static String[] getProperties(String[] args) {

		HealthCenterOptionHandler agentOptions = new HealthCenterOptionHandler(args);

		// Sanitise the Health Center properties to populate the system properties

		agentOptions.getDataCollectionLevel();
		agentOptions.getTransportType();
		agentOptions.isDynamicOverride();
		agentOptions.shouldDisableDefaultTrace();
		agentOptions.getAgentPath();

		Properties systemProperties = new Properties();

		// Reuses the file already loaded during the getters, if there is one.
		Properties hcProperties = agentOptions.getHealthCenterProperties();

		if (hcProperties != null) {
			systemProperties.putAll(hcProperties);
		}

		// Applied after the file properties so that system values, including those just published,
		// take precedence.
		systemProperties.putAll(System.getProperties());

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "isRealTimeVM", String.valueOf(Util.isRealTimeVM()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "canGetThreads", String.valueOf(Util.canGetThreads()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "is26VMOrLater", String.valueOf(Util.is26VMOrLater()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "JavaLevel", String.valueOf(Util.getJavaLevel()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "ServiceRefreshNumber", String.valueOf(Util.getServiceRefreshNumber()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "FixpackNumber", String.valueOf(Util.getFixpackNumber()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "VMVersion", String.valueOf(Util.getVMVersion()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "is26VMOrLater", String.valueOf(Util.is26VMOrLater()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "is27VMOrLater", String.valueOf(Util.is27VMOrLater()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "isHardRealTimeVM", String.valueOf(Util.isHardRealTimeVM()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "isRealTimeVM", String.valueOf(Util.isRealTimeVM()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "j9DmpTrcAvailable", String.valueOf(Util.j9DmpTrcAvailable()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "vmHasJ9MethodLookup", String.valueOf(Util.vmHasJ9MethodLookup()));

		systemProperties.put(HealthCenterOptionHandler.CAPABILITY_PROPERTY_PREFIX
				+ "vmHasLOATracePoints", String.valueOf(Util.vmHasLOATracePoints()));

		// Create our result from the properties
		Enumeration<?> e = systemProperties.propertyNames();

		// Sized from the merged set, so each entry fills exactly one slot.
		String[] hcProps = new String[systemProperties.size()];

		int i = 0;

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = systemProperties.getProperty(key);
			hcProps[i] = new StringBuilder().append(key).append("=").append(value).toString();
			i++;
		}

		return hcProps;
	}
}
