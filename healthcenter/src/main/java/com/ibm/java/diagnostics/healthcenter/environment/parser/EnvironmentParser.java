package com.ibm.java.diagnostics.healthcenter.environment.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.environment.data.EnvironmentDataImpl;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The entry point for Environment data being passed through the data processing pipeline.
 * Parses the environment stream's property lines into environment data.
 */
@SuppressWarnings("unchecked")
public class EnvironmentParser implements LineParser {

	/**
	 * The classname
	 */
	private static final String CLASSNAME = EnvironmentParser.class.getName();

	/**
	 * the word 'unlimited', as in a ulimit has no soft limit set.
	 */
	private static final String UNLIMITED= "unlimited"; //$NON-NLS-1$
	
	/**
	 * aix uses 512 blocksize. 
	 */
	private static final int AIX_BLOCKSIZE = 512;
	
	/**
	 * linux uses 1024 blocksize.
	 */
	private static final int LINUX_BLOCKSIZE = 1024;
	
	/**
	 * Property holding the launcher's full java version
	 */
	private static final String LAUNCHER_FULL_VERSION = "launcher.full.version"; //$NON-NLS-1$
	
	/**
	 * Charactor used in escaping colon and equals in name value pairs for Java properties
	 */
	private static final String COLON = ":"; //$NON-NLS-1$
	/**
	 * Charactor used in escaping equals in name value pairs for Java properties
	 */
	private static final String EQUALS = "="; //$NON-NLS-1$
	/**
	 * Regex for an escaped equals sign in java properties
	 */
	private static final String ESCAPED_EQUALS = "\\\\="; //$NON-NLS-1$
	
	/**
	 * ESCAPED_BACKSLASH is used with String.replace as a literal pair of backslashes, while
	 * ESCAPED_COLON and ESCAPED_EQUALS are regexes for replaceAll.
	 */
	private static final String BACKSLASH = "\\"; //$NON-NLS-1$
	private static final String ESCAPED_BACKSLASH = "\\\\"; //$NON-NLS-1$
	private static final String ESCAPED_COLON = "\\\\:"; //$NON-NLS-1$
	/**
	 * Character for splitting command line options
	 */
	private static final String DASH = "-"; //$NON-NLS-1$
	/**
	 * for converting multi line values
	 */
	private static final String NEW_LINE_BREAK = "linebreak"; //$NON-NLS-1$
	
	/**
	 * The newline character desired
	 */
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Used to format table data values that include newline characters.
	 */
	private static final String SPACE_LINE = " " + NEWLINE; //$NON-NLS-1$
	/**
	 * The space char followed by the dash character
	 */
	private static final String COMMAND_LINE_SPLITTER = " " + DASH; //$NON-NLS-1$
	
	/**
	 * Logging variable
	 */
	public static final Logger TRACE = LogFactory.getTrace(EnvironmentParser.class);

	/**
	 * The variable name string
	 */
	public static final String VARIABLE_NAME = Messages.getString("EnvironmentParser.2"); //$NON-NLS-1$
	
	/**
	 * The property name string
	 */
	public static final String PROPERTY_NAME = Messages.getString("EnvironmentParser.3"); //$NON-NLS-1$
	/**
	 * The property string
	 */
	public static final String PROPERTY = Messages.getString("EnvironmentParser.4"); //$NON-NLS-1$
	/**
	 * The value string
	 */
	public static final String VALUE = Messages.getString("EnvironmentParser.5"); //$NON-NLS-1$

	/**
	 * Contains two string that is used as headings.
	 */
	private static final String TABLE_HEADINGS[] = new String[] { PROPERTY, VALUE };

	/**
	 * Contains two string that is used as headings for table.
	 */
	private static final String SYSTEM_PROPERTY_TABLE_HEADINGS[] = new String[] { PROPERTY_NAME, VALUE };

	/**
	 * Contains two string that is used as headings for table.
	 */
	private static final String SECURITY_PROPERTY_TABLE_HEADINGS[] = new String[] { PROPERTY_NAME, VALUE };

	/**
	 * Contains two string for column headings.
	 */
	private static final String ENVIRONMENT_VARIABLE_TABLE_COLUMN_HEADINGS[] = new String[] { VARIABLE_NAME, VALUE };

	/**
	 * Command line argument separator
	 */
	public static final String ARGUMENT_SEPARATOR = "@@@"; //$NON-NLS-1$

	/**
	 * These keys carry the system. prefix as written in the stream. The unprefixed os.* and
	 * runtime.* keys below are the backwards compatible agent keys.
	 */
	private static final String OS_NAME_PROPERTY = "system.os.name"; //$NON-NLS-1$
	private static final String OS_VERSION_PROPERTY = "system.os.version"; //$NON-NLS-1$
	private static final String BITMODE_PROPERTY = "system.com.ibm.bitmode"; //$NON-NLS-1$
	private static final String JAVA_VENDOR_PROPERTY = "system.java.vendor"; //$NON-NLS-1$
	private static final String JAVA_HOME_PROPERTY = "system.java.home"; //$NON-NLS-1$
	private static final String VM_NAME = "system.java.vm.name"; //$NON-NLS-1$
	private static final String PATH_SEPARATOR_PROPERTY = "system.path.separator"; //$NON-NLS-1$
	private static final String CLASSPATH = "system.java.class.path"; //$NON-NLS-1$
	private static final String BOOTCLASSPATH = "system.sun.boot.class.path"; //$NON-NLS-1$
	private static final String JAVAFULLVERSION = "system.java.fullversion"; //$NON-NLS-1$
	private static final String RUNTIME_VERSION = "runtime.version"; //$NON-NLS-1$
	private static final String RUNTIME_VENDOR = "runtime.vendor"; //$NON-NLS-1$
	private static final String RUNTIME_NAME = "runtime.name"; //$NON-NLS-1$
	private static final String OS_ARCH = "os.arch"; //$NON-NLS-1$
	private static final String OS_NAME = "os.name"; //$NON-NLS-1$
	private static final String OS_VERSION = "os.version"; //$NON-NLS-1$
	/**
	 * This is a regex for a character that is not a backslash (\)
	 */
	private static final String NOT_SLASH = "[^\\\\]"; //$NON-NLS-1$
	/**
	 * This is a regex for a (\=) in the line
	 */
	private static final String ESCAPED_EQUAL_PATTERN = "(?:" + ESCAPED_EQUALS + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * This is a regex for a series of characters that may contain escaped equals signs (\=)
	 */
	private static final String NO_UNESCAPED_EQUALS = "(?:[^=]?"+ESCAPED_EQUAL_PATTERN+"*)*"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * This is a regex to find a property line. The line is assumed to have a equals sign which
	 * separates the property name from the value but care is taken to ignore any escaped equal signs.
	 * These are taken to be a part of the property name.
	 * system.java.class.path=C\:\\IBM\\Java142\\lib\\charsets.jar;C\:\\IBM\\Java142\\lib\\ibmjgssprovider.jar;
	 * for example
	 * ((?:[^=]?(?:\\=)*)*[^\\])=(.*)
	 */
	private static final String PATTERN_STRING = "("+NO_UNESCAPED_EQUALS+NOT_SLASH +")"+EQUALS+"(.*)"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The key group cannot hold an unescaped equals sign except as its last character, and that
	 * last character must not be a backslash, so a line splits at the first equals sign not
	 * written as \=. For example system.a\=b=c gives key system.a\=b and value c. A line with no
	 * equals sign, or one starting with one, does not match.
	 */
	private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);
	
	/**
	 * original environment fields for backwards compatibility
	 */
	private static final String SPECIFICATION_VERSION_PROPERTY = "system.java.specification.version"; //$NON-NLS-1$

	/**
	 * These fields are needed for backwards compatibility
	 */
	private static final String OS_ARCH_PROPERTY = "system.os.arch"; //$NON-NLS-1$

	/**
	 * Holds the hostname of *nix hosts
	 */
	private static final String UNIX_HOSTNAME_PROPERTY = "environment.HOSTNAME"; //$NON-NLS-1$

	/**
	 * Holds the hostname of win32 hosts
	 */
	private static final String WINDOWS_HOSTNAME_PROPERTY = "environment.COMPUTERNAME"; //$NON-NLS-1$

	/**
	 * Property pointing to the command used to launch JVM
	 */
	private static final String JAVA_COMMAND = "environment.IBM_JAVA_COMMAND_LINE"; //$NON-NLS-1$

	private static final Pattern FULL_VERSION_PATTERN = Pattern.compile("java full version \"([^%]*)\""); //$NON-NLS-1$

	/**
	 * Holds the name, value environment settings
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * The following flag is used to detect if the input data contains a good environment
	 * data section. We only add it to the string manager if we get 'good' data.
	 */
	private boolean gotGoodData = false;

	/**
	 * A cleaned up version of the command line arguments.
	 */
	private String cleanedCommandLine = null;

	/**
	 * The default constructor
	 */
	public EnvironmentParser() {
		// Empty Constructor
	}

	/**
	 * This method listens at the environment command, creates initial <code>StringData</code>
	 * and <code>TableData</code> components (if necessary) and populates them.
	 * 
	 * @param provider
	 *            The <code>DynamicSource</code> used to query more information for the
	 *            <code>LineParser</code> if necessary.
	 * @param strings
	 *            The full set of data to be parsed into a <code>DataBuilder</code>
	 * @param data
	 *            The <code>DataBuilder</code> to have the <code>strings</code> added
	 *            to.
	 * @param outputProperties
	 *            A set of properties to be used when the <code>ProgressIndicator</code> is
	 *            passed to other components (nio and decoding).
	 * @return A <code>ProgressIndicator</code> that can be used by the caller.
	 */
	@Override
	public ProgressIndicator parse(final DynamicSource provider, final String[] strings,
			final DataBuilder data, final OutputProperties outputProperties) {

		// Begin parsing
		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$

		// Existing data of another type is removed. An existing EnvironmentDataImpl is reused and
		// filled further.
		DataBuilder environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		if (!(environmentData instanceof EnvironmentDataImpl)) {
			if (environmentData != null) {
				data.removeData(EnvironmentLabels.ENVIRONMENT_LABEL);
				// This should never happen, if it does it implies
				// EnvironmentPostProcessor didn't clear out the data
				// properly
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared " + //$NON-NLS-1$
							"properly - deleting existing data."); //$NON-NLS-1$
				}
			}
			environmentData = new EnvironmentDataImpl();
		}

		// This method should contain all the logic relating to parsing this data
		int byteCount = populateEnvironmentData(outputProperties, (EnvironmentDataImpl) environmentData, strings);

		// The following ensures that we don't add bogus environment data to the
		// string manager
		if (gotGoodData) {
			data.addData(environmentData);
		}

		// Return appropriate progress indicator
		Object o;
		if (gotGoodData) {
			// The indicator reports every line of the input but only the bytes after the header.
			o = new ProgressIndicatorImpl(strings.length, byteCount);
		} else {
			o = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
		return (ProgressIndicator) o;
	}

	/**
	 * This method creates walks through the given lines of environment data, dealing with interpreting. Also put here is
	 * the creation of the <code>StringData</code> and <code>TableData</code> components (if necessary).
	 * 
	 * @param outputProperties
	 *            The `outputProperties` is a set of properties to be used when the
	 *            `ProgressIndicator` is passed to other components (nio and decoding).
	 * @param environmentData
	 *            The <code>EnvironmentDataImpl</code> that data should be added to
	 * @param lines
	 *            The environment data to be parsed
	 * @return The number of bytes in the lines following the environment header
	 */
	private int populateEnvironmentData(final OutputProperties outputProperties, 
			EnvironmentDataImpl environmentData, final String[] lines) {
		// Bytes are counted in the platform default charset used by String.getBytes.
		int byteCount = 0;
		
		// Create table data for System Properties
		TableDataBuilder systemPropertiesTable = getTableData(environmentData,
						EnvironmentLabels.SYSTEM_PROPERTIES, SYSTEM_PROPERTY_TABLE_HEADINGS);

		// Create table data for Environment Variables
		TableDataBuilder environmentVariablesTable = getTableData(environmentData,
						EnvironmentLabels.ENVIRONMENT_VARIABLES,
						ENVIRONMENT_VARIABLE_TABLE_COLUMN_HEADINGS);

		// Create table data for Security Properties
		TableDataBuilder securityVariablesTable = getTableData(environmentData,
						EnvironmentLabels.SECURITY_PROPERTIES,
						SECURITY_PROPERTY_TABLE_HEADINGS);

		
		
		
		// A loop is entered that parses out the lines of data into a map of properties.
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];

			// Check to see if the first encountered line of Environment section
			// contains the EnvironmentSource tag
			if (!gotGoodData && line.startsWith("#") && line.contains("EnvironmentSource") //$NON-NLS-1$ //$NON-NLS-2$
					&& !line.contains("#Configuration saved by")) { //$NON-NLS-1$
				gotGoodData = true;
			} else if (gotGoodData) {
				// If data has been added add line length to bytecount
				byteCount += line.getBytes().length;

				Matcher matcher = PATTERN.matcher(line);
				// A failure on one line is traced at FINE and parsing moves on to the next line.
				// Entries already written to map or to a table for that line stay.
				try {
					if (matcher.matches()) {
						String key = matcher.group(1);
						String value = matcher.group(2);
						
						// Create multi lines
						// Following lines without an equals sign continue
						// the current value
						int j = i + 1;
						// Any following line holding an equals sign, escaped or not, ends the
						// value. The outer loop does not skip continuation lines: it visits them
						// again, counts them in byteCount, and they fail the pattern because they
						// hold no equals sign.
						while ((j < lines.length) && !lines[j].contains(EQUALS)) { // $NON-NLS-1$
							value = value.concat(NEWLINE + lines[j]);
							j++;
						}
		
						// map keeps the raw, still escaped value, and a repeated key replaces the
						// earlier one. Readers of map unescape values when they use them.
						map.put(key, value);
						
						boolean isSystem = key.startsWith("system."); //$NON-NLS-1$
						if (isSystem) {
							String strippedKey = key.substring("system.".length()); //$NON-NLS-1$
							String cleanedValue = cleanProperty(value);
							updateTableData(systemPropertiesTable, strippedKey, cleanedValue);
							
							// The stripped key is compared without regard to case.
							if (strippedKey.equalsIgnoreCase("user.timezone")) { //$NON-NLS-1$
								// TimeZone.getTimeZone returns GMT for an id it does not
								// recognise, so an unknown user.timezone sets the output time zone
								// to GMT.
								TimeZone tz = TimeZone.getTimeZone(cleanedValue);
								if (tz != null) {
									outputProperties.setTimeZone(tz);
								}
							}
						}
						

						boolean isSecurity = key.startsWith("security."); //$NON-NLS-1$
						if (isSecurity) {
							String strippedKey = key.substring("security.".length()); //$NON-NLS-1$
							String cleanedValue = cleanProperty(value);
							updateTableData(securityVariablesTable, strippedKey, cleanedValue);
						}
						
						boolean isEnvironmentVariable = key.startsWith("environment."); //$NON-NLS-1$
						if (isEnvironmentVariable) {
							// Only environment variable names are unescaped. System and security
							// keys go into their tables with their escapes intact.
							String strippedKey = key.substring("environment.".length()); //$NON-NLS-1$
							String cleanedKey = cleanProperty(strippedKey);
							String cleanedValue = cleanProperty(value);
							updateTableData(environmentVariablesTable, cleanedKey, cleanedValue);
						}

					}
				} catch (Throwable e) {
					TRACE.fine(e.toString());
				}
			}
		}

		if (gotGoodData) {
			String commandLine = map.get("command.line.arguments"); //$NON-NLS-1$
			if (commandLine != null) {
				cleanedCommandLine = cleanProperty(commandLine);
				// The same cleaned command line is stored under both COMMAND_LINE and
				// JAVA_PARAMETERS.
				updateData(environmentData, EnvironmentLabels.COMMAND_LINE,cleanedCommandLine,false);
				// String.split drops trailing empty strings, so a value ending in @@@ gives no
				// empty last argument.
				String[] argumentArray = cleanedCommandLine.split(ARGUMENT_SEPARATOR);
				List<String> arguments = toList(argumentArray);
				environmentData.setCommandLineOptions(arguments);
				updateData(environmentData, EnvironmentLabels.JAVA_PARAMETERS,cleanedCommandLine,false);
			}
			String dumpOptions = map.get("dump.options"); //$NON-NLS-1$
			if (dumpOptions != null) {
				String cleanedDumpOptions = cleanProperty(dumpOptions);
				updateData(environmentData, EnvironmentLabels.DUMP_OPTIONS, cleanedDumpOptions,false);
				String[] optionsArray  = cleanedDumpOptions.split(ARGUMENT_SEPARATOR);
				List<String> optionsList = toList(optionsArray);
				environmentData.setDumpOptions(optionsList);
			}
			// The pid is stored without unescaping.
			String pid = map.get("pid");
			if (pid != null) {
				updateData(environmentData,EnvironmentLabels.PID,pid,false);
			}			
			String jarVersion = map.get("jar.version"); //$NON-NLS-1$
			if (jarVersion != null) {
				updateData(environmentData, EnvironmentLabels.AGENT_JAR_VERSION, jarVersion,false);
			}
			String appMetricsVerions = map.get("appmetrics.version"); //$NON-NLS-1$
			if (appMetricsVerions != null) {
				updateData(environmentData, EnvironmentLabels.APPMETRICS_VERSION, appMetricsVerions,false);
			}			
			String agentCoreVerions = map.get("agentcore.version"); //$NON-NLS-1$
			if (agentCoreVerions != null) {
				updateData(environmentData, EnvironmentLabels.AGENTCORE_VERSION, agentCoreVerions,false);
			}			
			String nativeBuildDate = map.get("native.library.date"); //$NON-NLS-1$
			if (nativeBuildDate != null) {
				updateData(environmentData, EnvironmentLabels.NATIVE_LIBRARY_BUILD_DATE, nativeBuildDate,false);
			}
			
			
			// These must run after the command line and dump options above are stored, since
			// populateConfigurationTable reads cleanedCommandLine and getDumpOptions. map and
			// cleanedCommandLine are fields, so values from an earlier call on the same parser are
			// used again when this input lacks them.
			populateSystemTable(environmentData, map);
			populateJVMTable(environmentData, map);
			populateConfigurationTable(environmentData, map);
		}

		return byteCount;
	}
	
	/**
	 * Adds a string entry for label when none exists, and replaces a disabled one. It adds another
	 * entry when the value differs, removing the old entry first only when replace is true.
	 * Existing data that is not a StringDataImpl is left alone. value must not be null.
	 */
	private void updateData(DataBuilder environmentData, String label, String value, boolean replace) {
		DataBuilder data = environmentData.getData(label);
		if (data == null) {
			environmentData.addData(new StringDataImpl(label, value));
		} else if (data instanceof StringDataImpl) {
			if (!data.isEnabled()) {
				environmentData.removeData(label);
				environmentData.addData(new StringDataImpl(label, value));
			} else {
				StringDataImpl stringData = (StringDataImpl)data;
				String currentValue = stringData.getValue();
				if (!value.equals(currentValue)) {
					if (replace) {
						environmentData.removeData(label);
					}
					environmentData.addData(new StringDataImpl(label, value));
				}
			}				
		}
	}

	private List<String> toList(String[] argumentArray) {
		List<String> arguments = new ArrayList<String>();
		for (String argument : argumentArray) {
			arguments.add(argument);
		}
		return arguments;
	}

	private String cleanProperty(String commandLine) {
		String cleaned = commandLine.replaceAll(ESCAPED_COLON, COLON).
								replaceAll(ESCAPED_EQUALS, EQUALS).
								replace(ESCAPED_BACKSLASH, BACKSLASH);
		
		return cleaned;
	}

	/**
	 * Extracts the System properties from the java properties map and
	 * updates the EnvironmentData table of system data with the values.
	 * @param environmentData
	 * @param map
	 */
	private void populateSystemTable(DataBuilder environmentData, Map<String, String> map) {
		//Get the system data element
		TableDataBuilder hardwareData = getTableData(environmentData,EnvironmentLabels.SYSTEM,TABLE_HEADINGS);
		//Now update the data with system rows
		
		updateRow(map,hardwareData,OS_NAME_PROPERTY,EnvironmentLabels.OS);
		updateRow(map,hardwareData,OS_VERSION_PROPERTY,EnvironmentLabels.OS_VERSION);
		updateRow(map,hardwareData,OS_ARCH_PROPERTY,EnvironmentLabels.ARCHITECTURE);
		updateRow(map,hardwareData,"number.of.processors",EnvironmentLabels.NUMBER_OF_PROCESSORS);
		
		// The hostname is an environment setting assumed to be defined by the operating system used
		updateRow(map,hardwareData,UNIX_HOSTNAME_PROPERTY,EnvironmentLabels.HOSTNAME);
		// When both hostname variables are present with different values, updateTableData adds a
		// second HOSTNAME row.
		updateRow(map,hardwareData,WINDOWS_HOSTNAME_PROPERTY,EnvironmentLabels.HOSTNAME);

		// Backwards compatible agent properties
		updateRow(map,hardwareData,OS_NAME,EnvironmentLabels.OS);
		updateRow(map,hardwareData,OS_ARCH,EnvironmentLabels.ARCHITECTURE);
		updateRow(map,hardwareData,OS_VERSION,EnvironmentLabels.OS_VERSION);
	}

	
	/**
	 * This method extracts the command line options from the java properties map and 
	 * populates the configuration information table
	 * @param environmentData
	 * @param map
	 */
	private void populateConfigurationTable(EnvironmentDataImpl environmentData, Map<String, String> map) {
		TableDataBuilder configurationData = getTableData(environmentData,EnvironmentLabels.CONFIGURATION_INFORMATION,TABLE_HEADINGS);
		// Update table data if found
		if (cleanedCommandLine != null) { 
				String[] argumentArray = cleanedCommandLine.split(ARGUMENT_SEPARATOR);
				List<String> arguments = toList(argumentArray);
				updateTableDataWithList(configurationData,EnvironmentLabels.JAVA_PARAMETERS,arguments);
		}

		List<String> dumpOptions = environmentData.getDumpOptions();
		if (dumpOptions != null) {
			updateTableDataWithList(configurationData,EnvironmentLabels.DUMP_OPTIONS,dumpOptions);
		}

		String cmd = map.get("command.line");
		if (cmd == null) {
			cmd = map.get("environment.IBM_JAVA_COMMAND_LINE");
		}
		if (cmd != null) {
			String cleaned = cleanProperty(cmd);
			// Splits on space-dash and puts the dash back on every part but the first. For example
			// java -Xmx1g -cp a.jar Main gives java, -Xmx1g and -cp a.jar Main.
			String[] argumentArray = cleaned.split(COMMAND_LINE_SPLITTER);
			List<String> arguments = new ArrayList<String>(argumentArray.length);
			arguments.add(0, argumentArray[0]);
			for (int i = 1; i < argumentArray.length; i++) {
				arguments.add(i, DASH + argumentArray[i]);
			}
			updateTableDataWithList(configurationData, EnvironmentLabels.COMMAND_LINE, arguments);
		}
		
		// We find the path separator to allow us to parse out the classpath properties
		String pathSeparator = map.get(PATH_SEPARATOR_PROPERTY);
		
		// The classpath is unescaped before splitting, so \: separators become plain colons. The
		// separator itself is used raw as a regex, and a stored \: still matches a single colon.
		if(pathSeparator != null){
			// Get the previously stored classpath property
			String classpath = map.get(CLASSPATH);
			
			// If the classpath is not null then we need to add classpath entry onto configuration info
			if(classpath != null){	
				// A reg ex will be used to separate out the entries by splitting using the pathSeparator
				String[] argumentArray = cleanProperty(classpath).split(pathSeparator);
				
				// Create a list form the array
				List<String> arguments = toList(argumentArray);
					
				// Update table with the list
				updateTableDataWithList(configurationData,EnvironmentLabels.CLASS_PATH,arguments);
			}
			
			// Get the previously stored boot classpath property
			String bootclasspath = map.get(BOOTCLASSPATH);

			// If the bootclasspath is not null then we need to add bootclasspath entry onto configuration info
			if(bootclasspath != null){
				// A reg ex will be used to separate out the entries by splitting using the pathSeparator
				String[] argumentArray = cleanProperty(bootclasspath).split(pathSeparator);
				
				// Create a list form the array
				List<String> arguments = toList(argumentArray);
				
				// Update table with the list
				updateTableDataWithList(configurationData,EnvironmentLabels.BOOT_CLASS_PATH,arguments);			
			}
		}
		// Retrieve ulimit data from map
		String allULimit = map.get("ulimit.all"); //$NON-NLS-1$
		// ulimit.all holds entries joined by the literal word linebreak. An entry containing -c
		// sets the core limit and one containing -f sets the file limit, and each matching entry
		// adds a new string entry.
		List<String> ulimitParameters = new ArrayList<String>();
		if (allULimit != null && !allULimit.equals("")) {
			// Separate out the individual entries, which are separated by the word linebreak
			String[] tempUlimitParameters = allULimit.split(NEW_LINE_BREAK);

			// Add labels to the list
			for (int i = 0; i < tempUlimitParameters.length; i++) {
				ulimitParameters.add(tempUlimitParameters[i]);
			}

			// Update the configuration information with these family level ulimits
			updateTableDataWithList(configurationData,EnvironmentLabels.ULIMIT_LABEL, ulimitParameters);

			// Extract the core and file size limits
			if (tempUlimitParameters.length> 0) {
				for (int i = 0; i < ulimitParameters.size(); i++) {
					// Cache the string
					String temp = ulimitParameters.get(i);
					// The -c entry holds the core file size limit
					if (temp.contains("-c")) { //$NON-NLS-1$
						StringDataImpl impl;
						if (!temp.contains(UNLIMITED)) { // check if unlimited
							// The number runs from the first digit to the last non-digit after it,
							// or to the end of the entry when none follows. The entry must
							// therefore end with its digits for parseInt to succeed. For example
							// -c: 2048 yields 2048.
							int start = -1; // the final value start index
							int end = -1; // the final value end index
							String ulimitCoreValue = ""; //$NON-NLS-1$
							int ulimitCoreBytes = -1;
							int ulimitCoreBlocks = -1;
							// Find value start
							for (int j = 0; j < temp.length(); j++) {
								if (Character.isDigit(temp.charAt(j))) {
									start = j;
									break;
								}
							}
							// If the start is defined, move forward to find end
							if (start != -1) {
								for (int j = start; j < temp.length(); j++) {
									if (!Character.isDigit(temp.charAt(j))) {
										end = j;
									}
								}
							}
							// if start exists but end not found then either at end or value is
							// to the end of string so set end to string length
							if (start != -1 && end == -1) {
								end = temp.length();
							}
							String ulimitCoreTemp = ""; //$NON-NLS-1$
							if (start != -1) {
								ulimitCoreTemp = (String) temp.subSequence(start, end);
							}
							if (ulimitCoreTemp.length() > 0) {
								ulimitCoreBlocks = Integer.parseInt(ulimitCoreTemp);
								// system.os.name must be in map here. Blocks become bytes at 1024
								// per block on Linux and 512 on AIX, so 2048 blocks on Linux is
								// 2097152 bytes. Other systems keep -1. The int product wraps
								// above 2097151 Linux blocks or 4194303 AIX blocks.
								if (map.get(OS_NAME_PROPERTY).equals("Linux")) { //$NON-NLS-1$
									ulimitCoreBytes = ulimitCoreBlocks * LINUX_BLOCKSIZE;
								}
								if (map.get(OS_NAME_PROPERTY).equals("AIX")) { //$NON-NLS-1$
									ulimitCoreBytes = ulimitCoreBlocks * AIX_BLOCKSIZE;
								}
								ulimitCoreValue = Integer.toString(ulimitCoreBytes);
							}
								impl = new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, ulimitCoreValue);
						} else {
							// Change the value to be unlimited and update it
								impl = new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, UNLIMITED);
						}
						environmentData.addData(impl);
					}

					if (temp.contains("-f")) { //$NON-NLS-1$
						StringDataImpl impl;
						if (!temp.contains(UNLIMITED)) { // check if unlimited
							int start = -1; // the final value start index
							int end = -1; // the final value end index
							String ulimitFileValue = ""; //$NON-NLS-1$
							int ulimitFileBytes = -1;
							int ulimitFileBlocks = -1;
							// Find value start
							for (int j = 0; j < temp.length(); j++) {
								if (Character.isDigit(temp.charAt(j))) {
									start = j;
									break;
								}
							}
							// If the start is defined, move forward to find end
							if (start != -1) {
								for (int j = start; j < temp.length(); j++) {
									if (!Character.isDigit(temp.charAt(j))) {
										end = j;
									}
								}
							}
							// if start exists but end not found then either at end or value is
							// to the end of string so set end to string length
							if (start != -1 && end == -1) {
								end = temp.length();
							}
							String ulimitFileTemp = ""; //$NON-NLS-1$
							if (start != -1) {
								ulimitFileTemp = (String) temp.subSequence(start, end );
							}
							if (ulimitFileTemp.length() > 0) {
								ulimitFileBlocks = Integer.parseInt(ulimitFileTemp);
								// Same conversion and the same need for system.os.name as the core
								// limit above.
								if (map.get(OS_NAME_PROPERTY).equals("Linux")) { //$NON-NLS-1$
									ulimitFileBytes = ulimitFileBlocks * LINUX_BLOCKSIZE;
								}
								if (map.get(OS_NAME_PROPERTY).equals("AIX")) { //$NON-NLS-1$
									ulimitFileBytes = ulimitFileBlocks * AIX_BLOCKSIZE;
								}
								ulimitFileValue = Integer.toString(ulimitFileBytes);
							}
							impl = new StringDataImpl(EnvironmentLabels.ULIMIT_FILE_LABEL, ulimitFileValue);
						} else {
							// Change the value to unlimited and update it
							impl = new StringDataImpl(EnvironmentLabels.ULIMIT_FILE_LABEL, UNLIMITED);
						}
						environmentData.addData(impl);
					}
				}
			}
		}
		// ulimit.core is used only when no core limit entry exists yet, whether from ulimit.all or
		// from an earlier call. Here systems other than Linux and AIX report 0 rather than -1.
		if (environmentData.getData(EnvironmentLabels.ULIMIT_CORE_LABEL) == null) {
			String ulimitCore = map.get("ulimit.core"); //$NON-NLS-1$
			StringDataBuilder ulimitCoreData = null;
			if (ulimitCore != null && ulimitCore.length() > 0) {
				updateTableData(configurationData, EnvironmentLabels.ULIMIT_CORE_LABEL, ulimitCore );
				if (!ulimitCore.contains(UNLIMITED)) {
					boolean isInteger = true;
					for (int j = 0; j < ulimitCore.length(); j++) {
						// Any non-digit, including a sign, skips the byte conversion. The raw
						// value has already gone into the configuration table.
						if (Character.isDigit(ulimitCore.charAt(j)) == false) {
							isInteger =false;
						}
					}
					if (isInteger ) {
						int ulimitCoreBlocks = Integer.parseInt(ulimitCore);
						int ulimitCoreBytes = 0;
						if (map.get(OS_NAME_PROPERTY).equals("Linux")) { //$NON-NLS-1$
							ulimitCoreBytes = ulimitCoreBlocks * LINUX_BLOCKSIZE;
						}
						if (map.get(OS_NAME_PROPERTY).equals("AIX")) { //$NON-NLS-1$
							ulimitCoreBytes = ulimitCoreBlocks * AIX_BLOCKSIZE;
						}
						String ulimitCoreValue = Integer.toString(ulimitCoreBytes);
						environmentData.addData(new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, ulimitCoreValue ));
					}
				} else {
					environmentData.addData(new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, UNLIMITED));
				}
			}
		}
	}

	/**
	 * Extracts the platform and jvm information from the java properties map and adds it to the TableData 
	 * in the environment dialog.
	 * @param environmentData
	 * @param map
	 */
	private void populateJVMTable(DataBuilder environmentData, Map<String, String> map) {
		TableDataBuilder vmData = getTableData(environmentData,EnvironmentLabels.JRE_INFORMATION,TABLE_HEADINGS);
		
		updateRow(map,vmData,VM_NAME,EnvironmentLabels.VM_NAME);
		updateRow(map,vmData,SPECIFICATION_VERSION_PROPERTY,EnvironmentLabels.JAVA_VERSION);
		updateRow(map,vmData,JAVA_HOME_PROPERTY,EnvironmentLabels.JAVA_HOME);
		updateRow(map,vmData,JAVA_VENDOR_PROPERTY,EnvironmentLabels.JAVA_VENDOR);
		updateRow(map,vmData,BITMODE_PROPERTY,EnvironmentLabels.BIT_MODE);
		updateRow(map,vmData,"jar.version",EnvironmentLabels.AGENT_JAR_VERSION); //$NON-NLS-1$
		updateRow(map,vmData,"native.library.date",EnvironmentLabels.NATIVE_LIBRARY_BUILD_DATE); //$NON-NLS-1$
		updateRow(map,vmData,"appmetrics.version",EnvironmentLabels.APPMETRICS_VERSION); //$NON-NLS-1$
		updateRow(map,vmData,"agentcore.version",EnvironmentLabels.AGENTCORE_VERSION); //$NON-NLS-1$
		
		String launcherVersion = map.get(LAUNCHER_FULL_VERSION);
		if (launcherVersion != null) {
			String cleanedValue = cleanProperty(launcherVersion);
			// The launcher version is used only in the form java full version "..." with no
			// percent sign inside the quotes. Otherwise system.java.fullversion is shown.
			Matcher matcher = FULL_VERSION_PATTERN.matcher(cleanedValue);
			if (matcher.matches()) {
				String strippedVersion = matcher.group(1);
				updateTableData(vmData, EnvironmentLabels.FULL_JAVA_VERSION , strippedVersion);
			} else {
				updateRow(map,vmData,JAVAFULLVERSION,EnvironmentLabels.FULL_JAVA_VERSION);
			}
		} else {
			updateRow(map,vmData,JAVAFULLVERSION,EnvironmentLabels.FULL_JAVA_VERSION);
		}
		
		updateRow(map,vmData,"pid",EnvironmentLabels.PID);

		
		// Backwards compatible platform agent properties
		updateRow(map,vmData,RUNTIME_VERSION,EnvironmentLabels.JAVA_VERSION);
		updateRow(map,vmData,RUNTIME_VENDOR,EnvironmentLabels.JAVA_VENDOR);
		updateRow(map,vmData,RUNTIME_NAME,EnvironmentLabels.VM_NAME);

	}

	private void updateRow(Map<String, String> map, 
                TableDataBuilder tableData, 
                String key, 
                String label) {
		String value = map.get(key);
		if (value != null && value.length() > 0) {
			String cleanedValue = cleanProperty(value);
			updateTableData(tableData, label, cleanedValue);
		}
	}

	/**
	 * Gets the `TableDataBuilder` belonging to the environment data, creating it if needed.
	 * 
	 * @param environmentData
	 *            The environment data object
	 * @param id
	 *            The unique id of the `DataBuilder` to retrieve
	 * @param columnTitles
	 *            The titles of each column of the `TableData` object
	 * @return The `TableDataBuilder` object requested
	 */
	private TableDataBuilder getTableData(final DataBuilder environmentData, final String id,
			final String[] columnTitles) {
		Object data;

		// The cast runs before the null check, so data under id that is not a TableDataBuilder
		// throws ClassCastException.
		data = (TableDataBuilder) environmentData.getData(id);
		if (data == null) {
			data = new TableDataImpl(id, columnTitles);
			environmentData.addData((DataBuilder) data);
		}

		return (TableDataBuilder) data;
	}

	private void updateTableData(TableDataBuilder tableData, String key, String value) {
		// Change newline characters to displayable white space plus NEWLINE. 
		// This white space is stripped before display.
		value = value.replaceAll(NEWLINE, SPACE_LINE);
		TableDataRow row = tableData.get(key);
		if (row == null) {
			tableData.addRow(new Object[] { key, value });
		} else if (!(row.get(1).equals(value))) {
			tableData.addRow(new Object[] { key, value });
		}
	}

	/**
	 * Adds a row when the key is new, the length differs, or a string in the existing list is
	 * missing from the new one. Order is ignored and at most one row is added. Because only
	 * membership is checked, an existing [a, a] against a new [a, b] adds nothing. A row whose
	 * value is not a list is left alone.
	 */
	private void updateTableDataWithList(TableDataBuilder tableData, String key, List<String> arguments) {
		TableDataRow row = tableData.get(key);
		if (row == null) {
			tableData.addRow(new Object[] { key, arguments });
		} else {
			Object o = row.get(1);
			if (o instanceof List) {
				List<?> args = (List<?>)o;
				if (args.size() == arguments.size()) {
					for(Object object : args) {
						if (object instanceof String) {
							if (!arguments.contains(object)) {
								tableData.addRow(new Object[] { key, arguments });
								break;
							}
						}
					}
				} else {
					tableData.addRow(new Object[] { key, arguments });
				}
			}
		}
	}
}
