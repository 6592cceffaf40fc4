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
 * This class takes the input raw data from the file source and parses the data.
 */
public class EnvironmentParser implements LineParser {
	
	/** Class name for logging */
	private static final String CLASSNAME = EnvironmentParser.class.getName();
	
	private static final String UNLIMITED = "unlimited"; //$NON-NLS-1$
	
	private static final int AIX_BLOCKSIZE = 512; //$NON-NLS-1$
	
	private static final int LINUX_BLOCKSIZE = 1024; //$NON-NLS-1$
	
	private static final String LAUNCHER_FULL_VERSION = "launcher.full.version"; //$NON-NLS-1$
	private static final String COLON = ":"; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$
	private static final String ESCAPED_EQUALS = "\\\\="; //$NON-NLS-1$
	private static final String BACKSLASH = "\\"; //$NON-NLS-1$
	private static final String ESCAPED_BACKSLASH = "\\\\"; //$NON-NLS-1$
	private static final String ESCAPED_COLON = "\\\\:"; //$NON-NLS-1$
	private static final String DASH = "-"; //$NON-NLS-1$
	private static final String NEW_LINE_BREAK = "linebreak"; //$NON-NLS-1$
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String SPACE_LINE = new StringBuilder(" ").append(NEWLINE).toString(); //$NON-NLS-1$
	private static final String COMMAND_LINE_SPLITTER = " -"; //$NON-NLS-1$
	
	public static final Logger TRACE = LogFactory.getTrace(EnvironmentParser.class);
	
	public static final String VARIABLE_NAME = com.ibm.java.diagnostics.healthcenter.environment.parser.Messages.getString("EnvironmentParser.2"); //$NON-NLS-1$
	public static final String PROPERTY_NAME = com.ibm.java.diagnostics.healthcenter.environment.parser.Messages.getString("EnvironmentParser.3"); //$NON-NLS-1$
	public static final String PROPERTY = com.ibm.java.diagnostics.healthcenter.environment.parser.Messages.getString("EnvironmentParser.4"); //$NON-NLS-1$
	public static final String VALUE = com.ibm.java.diagnostics.healthcenter.environment.parser.Messages.getString("EnvironmentParser.5"); //$NON-NLS-1$
	private static final String[] TABLE_HEADINGS = {PROPERTY, VALUE};
	private static final String[] SYSTEM_PROPERTY_TABLE_HEADINGS = {PROPERTY_NAME, VALUE};
	private static final String[] SECURITY_PROPERTY_TABLE_HEADINGS = {PROPERTY_NAME, VALUE};
	private static final String[] ENVIRONMENT_VARIABLE_TABLE_COLUMN_HEADINGS = {VARIABLE_NAME, VALUE};
	public static final String ARGUMENT_SEPARATOR = "@@@";
	
	/* Map the property name with the value */
	private Map<String, String> map = new HashMap<String, String>();
	
	/**
	 * This stays true once set, so later chunks passed to parse are accepted without repeating the
	 * header.
	 */
	private boolean gotGoodData = false;
	
	private static final String OS_NAME_PROPERTY = "system.os.name"; //$NON-NLS-1$
	private static final String OS_VERSION_PROPERTY = "system.os.version"; //$NON-NLS-1$
	private static final String BITMODE_PROPERTY = "system.com.ibm.bitmode"; //$NON-NLS-1$
	private static final String JAVA_VENDOR_PROPERTY = "system.java.vendor"; //$NON-NLS-1$
	
	private static final String JAVA_HOME_PROPERTY = "system.java.home"; //$NON-NLS-1$
	private static final String VM_NAME = "system.java.vm.name"; //$NON-NLS-1$
	
	private static final String PATH_SEPARATOR_PROPERTY = "system.path.separator"; //$NON-NLS-1$
	private static final String CLASSPATH = "system.java.class.path"; //$NON-NLS-1$
	private static final String BOOTCLASSPATH = "system.sun.boot.class.path"; //$NON-NLS-1$
	
	/* Java full version */
	private static final String JAVAFULLVERSION = "system.java.fullversion"; //$NON-NLS-1$
	private static final String RUNTIME_VERSION = "runtime.version"; //$NON-NLS-1$
	private static final String RUNTIME_VENDOR = "runtime.vendor"; //$NON-NLS-1$
	private static final String RUNTIME_NAME = "runtime.name"; //$NON-NLS-1$
	
	/* OS hardware tab */
	private static final String OS_ARCH = "os.arch"; //$NON-NLS-1$
	
	private static final String OS_NAME = "os.name"; //$NON-NLS-1$
	private static final String OS_VERSION = "os.version"; //$NON-NLS-1$
	
	private static final String NOT_SLASH = "[^\\\\]"; //$NON-NLS-1$
	private static final String ESCAPED_EQUAL_PATTERN = "(?:\\\\=)"; //$NON-NLS-1$
	private static final String NO_UNESCAPED_EQUALS = "(?:[^=]?(?:\\\\=)*)*"; //$NON-NLS-1$
	/**
	 * Group 1 is the key and must end in a character other than a backslash, so the split falls on
	 * the first "=" not preceded by a backslash. For "a\=b=c" the key is "a\=b" and the value is
	 * "c". A line whose only "=" is escaped, or that starts with "=", does not match and is
	 * skipped.
	 */
	private static final String PATTERN_STRING = "((?:[^=]?(?:\\\\=)*)*[^\\\\])=(.*)"; //$NON-NLS-1$
	
	/**
	 * Splits a property line into key and value at the first unescaped equals sign.
	 * Keys may contain escaped equals signs; lines that do not match are ignored.
	 */
	private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);
	
	private static final String SPECIFICATION_VERSION_PROPERTY = "system.java.specification.version"; //$NON-NLS-1$
	private static final String OS_ARCH_PROPERTY = "system.os.arch"; //$NON-NLS-1$
	private static final String UNIX_HOSTNAME_PROPERTY = "environment.HOSTNAME"; //$NON-NLS-1$
	private static final String WINDOWS_HOSTNAME_PROPERTY = "environment.COMPUTERNAME"; //$NON-NLS-1$
	private static final String JAVA_COMMAND = "environment.IBM_JAVA_COMMAND_LINE"; //$NON-NLS-1$
	
	/* Configuration tab */
	private String cleanedCommandLine = null;
	
	/**
	 * Pattern used to extract the version from the launcher's java full version property.
	 */
	private static final Pattern FULL_VERSION_PATTERN = Pattern.compile("java full version \"([^%]*)\""); //$NON-NLS-1$
	
	public EnvironmentParser() {
		// Do nothing
	}
	
	/**
	 * Each line will be a key-value pair mapped with a '='. This parse method
	 * populates the environment data tables with the following format: <Property
	 * name> <Value> The method goes through each line and splits it into a key
	 * value pair in a map. The map entries that start with "system." can be
	 * handled to get system information table. The map entries that start with
	 * "security." can be handled to get the security properties table.
	 */
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {
		final String METHOD_NAME = "parse"; //$NON-NLS-1$
		TRACE.entering(CLASSNAME, METHOD_NAME);
		DataBuilder environmentData = data.getTopLevelData(EnvironmentLabels.ENVIRONMENT_LABEL);
		
		if (!(environmentData instanceof EnvironmentDataImpl)) {
			if (environmentData != null) {
				// Something unexpected has happened. There is existing data on the collector with this label, but it
				// is not the expected class.
				data.removeData(EnvironmentLabels.ENVIRONMENT_LABEL);
				
				if (TRACE.isLoggable(Level.FINE)) {
					TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
				}
			}
			environmentData = new EnvironmentDataImpl();
		}
		
		int byteCount = populateEnvironmentData(props, (EnvironmentDataImpl) environmentData, lines);
		
		if (gotGoodData) {
			data.addData(environmentData);
			
			if ( TRACE.isLoggable(Level.FINE) ) {
				TRACE.fine("Received good environment data on thread " + Thread.currentThread().getName());  //$NON-NLS-1$
				Thread.dumpStack();
			}
		}
		
		ProgressIndicator indicator;
		if (gotGoodData) {
			indicator = new ProgressIndicatorImpl(lines.length, byteCount);
		}
		else {
			indicator = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		TRACE.exiting(CLASSNAME, METHOD_NAME);
		return indicator;
	}
	
	/*
	 * Populate the environment data with the mapped lines.
	 */
	private int populateEnvironmentData(OutputProperties props, EnvironmentDataImpl environmentData, String[] lines) {
		/* Tables having the environment data */
		TableDataBuilder systemPropertiesTable = getTableData(environmentData, EnvironmentLabels.SYSTEM_PROPERTIES,
				SYSTEM_PROPERTY_TABLE_HEADINGS);
		TableDataBuilder environmentVariablesTable = getTableData(environmentData,
				EnvironmentLabels.ENVIRONMENT_VARIABLES, ENVIRONMENT_VARIABLE_TABLE_COLUMN_HEADINGS);
		TableDataBuilder securityVariablesTable = getTableData(environmentData, EnvironmentLabels.SECURITY_PROPERTIES,
				SECURITY_PROPERTY_TABLE_HEADINGS);
		
		int byteCount = 0;
		
		if ( TRACE.isLoggable(Level.FINER) ) {
			TRACE.finer("populateEnvironmentData with " + lines.length + " lines");  //$NON-NLS-1$  //$NON-NLS-2$
		}
		
		String firstLine = null;
		
		/*
		 * Processing each line populates the map and simultaneously writes the data to the tables.
		 */
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			
			if ( TRACE.isLoggable(Level.FINER) ) {
				TRACE.finer("populateEnvironmentData line: " + line);  //$NON-NLS-1$
			}
			
			if (i == 0) {
				firstLine = line;
			}
			
			/* Ensure this is an environment source file */
			if (!gotGoodData && line.startsWith("#") && line.contains("EnvironmentSource") && !line.contains("#Configuration saved by")) { //$NON-NLS-1$
				gotGoodData = true;
			}
			else if (gotGoodData) {
				/* Map the raw data to a map and populate the environment table */
				byteCount += line.getBytes().length;
				Matcher matcher = PATTERN.matcher(line);
				
				try {
					if (matcher.matches()) {
						
						/* Map the property and it's value */
						String key = matcher.group(1);
						String value = matcher.group(2);
						// Following lines without an '=' continue the value
						for (int j = i + 1; j < lines.length; j++) {
							if (lines[j].contains("=")) { //$NON-NLS-1$
								break;
							}
							
							value = value.concat(new StringBuilder(NEWLINE).append(lines[j]).toString());
						}
						
						map.put(key, value);
						/* Populate the System properties table */
						boolean isSystem = key.startsWith("system."); //$NON-NLS-1$
						if (isSystem) {
							String strippedKey = key.substring("system.".length()); //$NON-NLS-1$
							String cleanedValue = cleanProperty(value);
							updateTableData(systemPropertiesTable, strippedKey, cleanedValue);
							
							if (strippedKey.equalsIgnoreCase("user.timezone")) { //$NON-NLS-1$
								// TimeZone.getTimeZone never returns null; an unknown ID gives
								// GMT. Because of that, an unrecognised timezone value still
								// replaces the output time zone.
								TimeZone tz = TimeZone.getTimeZone(cleanedValue);
								if (tz != null) {
									props.setTimeZone(tz);
								}
							}
						}
						
						/* Populate the Security properties table */
						boolean isSecurity = key.startsWith("security."); //$NON-NLS-1$
						if (isSecurity) {
							String strippedKey = key.substring("security.".length()); //$NON-NLS-1$
							String cleanedValue = cleanProperty(value);
							updateTableData(securityVariablesTable, strippedKey, cleanedValue);
						}
						
						/* Populate the Environment Variables table */
						boolean isEnvironmentVariable = key.startsWith("environment."); //$NON-NLS-1$
						if (isEnvironmentVariable) {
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
		
		// Fill in the other tables
		if(gotGoodData) {
			String commandLine = map.get("command.line.arguments");  //$NON-NLS-1$
			if(commandLine != null) {
				cleanedCommandLine = cleanProperty(commandLine);
				updateData(environmentData, EnvironmentLabels.COMMAND_LINE, cleanedCommandLine, false);

				// Both command.line.arguments and dump.options are split on the "@@@" separator
				// and not on spaces. An argument containing spaces therefore stays whole. A value
				// with no separator yields a single-element list.
				String[] argumentArray = cleanedCommandLine.split(ARGUMENT_SEPARATOR);
				List<String> arguments = toList(argumentArray);
				environmentData.setCommandLineOptions(arguments);
				
				updateData(environmentData, EnvironmentLabels.JAVA_PARAMETERS, cleanedCommandLine, false);
			
			} 
			
			String dumpOptions = map.get("dump.options");
			
			if(dumpOptions != null) {
				String cleanedDumpOptions = cleanProperty(dumpOptions);
				updateData(environmentData, EnvironmentLabels.DUMP_OPTIONS, cleanedDumpOptions, false);
				String[] optionsArray = cleanedDumpOptions.split(ARGUMENT_SEPARATOR);
				List<String> optionsList = toList(optionsArray);
				environmentData.setDumpOptions(optionsList);
			} 
			
			String pid = map.get("pid"); //$NON-NLS-1$
			if(pid != null) {
				updateData(environmentData, EnvironmentLabels.PID, pid, false);
			}
			
			String jarVersion = map.get("jar.version"); //$NON-NLS-1$
			if(jarVersion != null) {
				updateData(environmentData, EnvironmentLabels.AGENT_JAR_VERSION, jarVersion, false);
			}
			
			String appMetricsVerions = map.get("appmetrics.version"); //$NON-NLS-1$
			if(appMetricsVerions != null) {
				updateData(environmentData, EnvironmentLabels.APPMETRICS_VERSION, appMetricsVerions, false);
			}
			
			String agentCoreVerions = map.get("agentcore.version"); //$NON-NLS-1$
			if(agentCoreVerions != null) {
				updateData(environmentData, EnvironmentLabels.AGENTCORE_VERSION, agentCoreVerions, false);
			}
			
			String nativeBuildDate = map.get("native.library.date"); //$NON-NLS-1$
			if(nativeBuildDate != null) {
				updateData(environmentData, EnvironmentLabels.NATIVE_LIBRARY_BUILD_DATE, nativeBuildDate, false);
			}
			
			populateSystemTable(environmentData, map);
			populateJVMTable(environmentData, map);
			populateConfigurationTable(environmentData, map);
		}
		else if (firstLine != null && firstLine.length() > 0 && !Character.isLetterOrDigit(firstLine.charAt(0))) {
			if (!firstLine.startsWith("#EnvironmentSource") && !firstLine.startsWith("#")) { //$NON-NLS-1$
				TRACE.severe("Data appears to be in an unexpected format. Expecting environment data #EnvironmentSource but found " + firstLine + " ; On z/OS, double check the file was download/uploaded in proper BIN format."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		return byteCount;
	} // End of populateEnvironmentData
	
	/**
	 * Place non-table data into the object model.
	 * The data is added if it does not exist yet, if the existing data is disabled, or if its value differs.
	 * @param environmentData to modify
	 * @param label for the data
	 * @param value of the data
	 * @param replace if true remove the non-table data and add anew
	 */
	private void updateData(DataBuilder environmentData, String label, String value, boolean replace) {
		// Only StringDataImpl entries are updated. An existing entry of any other type under the
		// same label is left untouched. When replace is false and the value differs, the new entry
		// is added without removing the old one, so the result depends on how addData handles a
		// duplicate label.
		DataBuilder data = environmentData.getData(label);
		if (data == null) {
			environmentData.addData(new StringDataImpl(label, value));
		} else {
			if (data instanceof StringDataImpl) {
				if (data.isEnabled()){
					StringDataImpl stringData = (StringDataImpl)data;
					String currentValue = stringData.getValue();
					if(!value.equals(currentValue)) {
						if (replace) {
							environmentData.removeData(label);
						}
						environmentData.addData(new StringDataImpl(label, value));
					}
				} else {
					environmentData.removeData(label);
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
	
	/*
	 * The property value can be escaped. This returns the string with escaped colons, equals and backslashes unescaped.
	 */
	private String cleanProperty(String commandLine) {
		// The order of replacements matters. Colons and equals signs are unescaped before double
		// backslashes are collapsed, so "\\\\:" becomes "\\:" and then "\:". ESCAPED_COLON and
		// ESCAPED_EQUALS are regexes matching one backslash. ESCAPED_BACKSLASH is a literal pair
		// of backslashes.
		String cleaned = commandLine.replaceAll(ESCAPED_COLON, COLON);
		cleaned = cleaned.replaceAll(ESCAPED_EQUALS, EQUALS);
		cleaned = cleaned.replace(ESCAPED_BACKSLASH, BACKSLASH);		
		return cleaned;
	}
	
	/*
	 * Adds the data to the "System" tab. Searches for the data in the map and pulls the values.
	 */
	private void populateSystemTable(DataBuilder environmentData, Map<String, String> map) {
		TableDataBuilder hardwareData = getTableData(environmentData, EnvironmentLabels.SYSTEM, TABLE_HEADINGS);
		updateRow(map, hardwareData, OS_NAME_PROPERTY, EnvironmentLabels.OS);
		updateRow(map, hardwareData, OS_VERSION_PROPERTY, EnvironmentLabels.OS_VERSION);
		updateRow(map, hardwareData, OS_ARCH_PROPERTY, EnvironmentLabels.ARCHITECTURE);
		updateRow(map, hardwareData, "number.of.processors", EnvironmentLabels.NUMBER_OF_PROCESSORS); //$NON-NLS-1$
		updateRow(map, hardwareData, UNIX_HOSTNAME_PROPERTY, EnvironmentLabels.HOSTNAME);
		// Both hostname rows target the same label. Whichever of the two properties is present is
		// written, and if both exist the Windows value comes second and wins through
		// updateTableData.
		updateRow(map, hardwareData, WINDOWS_HOSTNAME_PROPERTY, EnvironmentLabels.HOSTNAME);
		/*
		 * fallback on less desirable properties if the 'system.' version is not found
		 */
		updateRow(map, hardwareData, OS_NAME, EnvironmentLabels.OS);
		updateRow(map, hardwareData, OS_ARCH, EnvironmentLabels.ARCHITECTURE);
		updateRow(map, hardwareData, OS_VERSION, EnvironmentLabels.OS_VERSION);
	}
	
	private void populateConfigurationTable(EnvironmentDataImpl environmentData, Map<String, String> map) {
		TableDataBuilder configurationData = getTableData(environmentData, EnvironmentLabels.CONFIGURATION_INFORMATION, TABLE_HEADINGS);
		
		/* Java Parameters */
		if (cleanedCommandLine != null) {
			String[] argumentArray = cleanedCommandLine.split(ARGUMENT_SEPARATOR);
			List<String> arguments = toList(argumentArray);
			updateTableDataWithList(configurationData, EnvironmentLabels.JAVA_PARAMETERS, arguments);
		}
		
		List<String> dumpOptions = environmentData.getDumpOptions();
		
		if (dumpOptions != null) {
			updateTableDataWithList(configurationData, EnvironmentLabels.DUMP_OPTIONS, dumpOptions);
		}
		
		/* Executed Command */
		String cmd = map.get("command.line"); //$NON-NLS-1$
		if (cmd == null) {
				// fall back on the command line recorded in the environment variables
				cmd = map.get(JAVA_COMMAND);
		}
		if (cmd != null) {
			String cleaned = cleanProperty(cmd);
			// The command is split on " -", and the dash is put back on every piece after the
			// first. For "java -Xmx1g -cp x Main", the first item is "java" and the following
			// items are "-Xmx1g" and "-cp x Main". A dash inside an argument after a space also
			// causes a split.
			String[] argumentArray = cleaned.split(COMMAND_LINE_SPLITTER);
			List<String> arguments = new ArrayList<String>(argumentArray.length);
			arguments.add(0, argumentArray[0]);
			for (int i = 1; i< argumentArray.length; i++) {
				arguments.add(i, new StringBuilder(EnvironmentParser.DASH).append(argumentArray[i]).toString());
			}
			updateTableDataWithList(configurationData, EnvironmentLabels.COMMAND_LINE, arguments);
		}
		
		/* Class path and boot class path */
		String pathSeparator = map.get(PATH_SEPARATOR_PROPERTY);
		if (pathSeparator != null) {
			String classpath = map.get(CLASSPATH);
			
			if (classpath != null) {
				// The separator is used as a regex by String.split. A separator such as ":" or ";"
				// behaves literally.
				String[] argumentArray = cleanProperty(classpath).split(pathSeparator);
				List<String> arguments = toList(argumentArray);
				updateTableDataWithList(configurationData, EnvironmentLabels.CLASS_PATH, arguments);
			}
			String bootclasspath = map.get(BOOTCLASSPATH);
			if (bootclasspath != null) {
				String[] argumentArray = cleanProperty(bootclasspath).split(pathSeparator);
				List<String> arguments = toList(argumentArray);
				updateTableDataWithList(configurationData, EnvironmentLabels.BOOT_CLASS_PATH, arguments);
			}
		}
		
		String allULimit = map.get("ulimit.all");
		List<String> ulimitParameters = new ArrayList<String>();
		String tempUlimitParameters[];
		
		if (allULimit != null && !(allULimit.equals(""))) {
			// ulimit.all holds the whole ulimit listing, with its lines joined by the literal word
			// "linebreak".
			tempUlimitParameters = allULimit.split(NEW_LINE_BREAK);
			for (int i = 0; i < tempUlimitParameters.length; i++) {
				ulimitParameters.add(tempUlimitParameters[i]);
			}
			updateTableDataWithList(configurationData, EnvironmentLabels.ULIMIT_LABEL, ulimitParameters);
			if(tempUlimitParameters.length > 0 ) {
				for (int i = 0; i < ulimitParameters.size(); i++) {
					String temp = ulimitParameters.get(i);
					// The match is a substring search. Any line that contains "-c" or "-f"
					// anywhere, and not only as the option flag, is treated as the core or file
					// limit. A single line can feed both.
					if (temp.contains("-c")) {
						StringDataBuilder ulimitCore;
						if (!temp.contains(UNLIMITED)) {
							int start = -1;
							int end = -1;
							String ulimitCoreValue = "";
							int ulimitCoreBytes = -1;
							int ulimitCoreBlocks = -1;
							// The first run of digits in the line is taken as the block count. For
							// "core file size (blocks, -c) 2048" this gives 2048. On Linux that is
							// 2048*1024 = 2097152 bytes; on AIX it is 2048*512 = 1048576 bytes.
							for(int j = 0; j < temp.length(); j++) {
								if (Character.isDigit(temp.charAt(j))) {
									start = j;
									break;
								}
							}
							if (start != -1) {
								for(int j = start; j < temp.length(); j++) {
									if(!Character.isDigit(temp.charAt(j))) {
										end = j;
										break;
									}
								}
							}
							if ( start != -1 && end == -1) {
								end = temp.length();
							}
							String ulimitCoreTemp = "";
							if (start != -1) {
								ulimitCoreTemp = (String) temp.subSequence(start, end);
							}
							if (ulimitCoreTemp.length() > 0) {
								// The multiplication is done in int and can overflow for large
								// limits. Integer.parseInt throws on more than ten digits, and
								// that error is not caught in this method. On an OS other than
								// Linux or AIX, the value stays -1.
								ulimitCoreBlocks = Integer.parseInt(ulimitCoreTemp);
								if ("Linux".equals(map.get(OS_NAME_PROPERTY))) {
									ulimitCoreBytes = ulimitCoreBlocks*LINUX_BLOCKSIZE;
								}
								if ("AIX".equals(map.get(OS_NAME_PROPERTY))) {
									ulimitCoreBytes = ulimitCoreBlocks*AIX_BLOCKSIZE;
								}
								ulimitCoreValue = Integer.toString(ulimitCoreBytes);
							}
							ulimitCore = new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, ulimitCoreValue);
						}
						else {
							ulimitCore = new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, UNLIMITED);
						}
						environmentData.addData(ulimitCore);
					}
					if (temp.contains("-f")) {
						StringDataBuilder ulimitFile;
						if (!temp.contains(UNLIMITED)) {
							int start = -1;
							int end = -1;
							String ulimitFileValue = "";
							int ulimitFileBytes = -1;
							int ulimitFileBlocks = -1;
							for(int j = 0; j < temp.length(); j++) {
								if (Character.isDigit(temp.charAt(j))) {
									start = j;
									break;
								}
							}
							if (start != -1) {
								for(int j = start; j < temp.length(); j++) {
									if(!Character.isDigit(temp.charAt(j))) {
										end = j;
										break;
									}
								}
							}
							if ( start != -1 && end == -1) {
								end = temp.length();
							}
							String ulimitFileTemp = "";
							if (start != -1) {
								ulimitFileTemp = (String) temp.subSequence(start, end);
							}
							if (ulimitFileTemp.length() > 0) {
								ulimitFileBlocks = Integer.parseInt(ulimitFileTemp);
								if ("Linux".equals(map.get(OS_NAME_PROPERTY))) {
									ulimitFileBytes = ulimitFileBlocks*LINUX_BLOCKSIZE;
								}
								if ("AIX".equals(map.get(OS_NAME_PROPERTY))) {
									ulimitFileBytes = ulimitFileBlocks*AIX_BLOCKSIZE;
								}
								ulimitFileValue = Integer.toString(ulimitFileBytes);
							}
							ulimitFile = new StringDataImpl(EnvironmentLabels.ULIMIT_FILE_LABEL, ulimitFileValue);
						} else {
							ulimitFile = new StringDataImpl(EnvironmentLabels.ULIMIT_FILE_LABEL, UNLIMITED);
						}
						environmentData.addData(ulimitFile);
					}
				}
			}
		}

		/*
		 * If the ulimit core could not be determined from the full ulimit listing, take it from the ulimit.core property
		 */
		
		if (environmentData.getData(EnvironmentLabels.ULIMIT_CORE_LABEL) == null) {
			String ulimitCore = map.get("ulimit.core"); //$NON-NLS-1$
			StringDataBuilder ulimitCoreData = null;
			if (ulimitCore != null) {
				if ( ulimitCore.length() > 0 ) {
					updateTableData(configurationData, EnvironmentLabels.ULIMIT_CORE_LABEL, ulimitCore);
					if (!ulimitCore.contains(UNLIMITED)) {
						boolean isInteger = true;
						// Only an all-digit value is converted. On an OS other than Linux or AIX,
						// it is stored as 0.
						for (int j = 0; j < ulimitCore.length(); j++) {
							if (!Character.isDigit(ulimitCore.charAt(j))) {
								isInteger = false;
							}
						}
						if (isInteger) {
							int ulimitCoreBlocks = Integer.parseInt(ulimitCore);
							int ulimitCoreBytes = 0;
							if ("Linux".equals(map.get(OS_NAME_PROPERTY))) {
								ulimitCoreBytes = ulimitCoreBlocks*LINUX_BLOCKSIZE;
							}
							if ("AIX".equals(map.get(OS_NAME_PROPERTY))) {
								ulimitCoreBytes = ulimitCoreBlocks*AIX_BLOCKSIZE;
							}
							String ulimitCoreValue = Integer.toString(ulimitCoreBytes);
							ulimitCoreData = new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, ulimitCoreValue);
							environmentData.addData(ulimitCoreData);
						}
					} else {
						ulimitCoreData = new StringDataImpl(EnvironmentLabels.ULIMIT_CORE_LABEL, UNLIMITED);
						environmentData.addData(ulimitCoreData);
					}
				}
			}
		}
	}

	/*
	 * Adds the data to the "Java Virtual Machine" tab. Searches for the data in the map and pulls the values.
	 */
	private void populateJVMTable(DataBuilder environmentData, Map<String, String> map) {
		TableDataBuilder vmData = getTableData(environmentData, EnvironmentLabels.JRE_INFORMATION, TABLE_HEADINGS);
		updateRow(map, vmData, VM_NAME, EnvironmentLabels.VM_NAME);
		updateRow(map, vmData, SPECIFICATION_VERSION_PROPERTY, EnvironmentLabels.JAVA_VERSION);
		updateRow(map, vmData, JAVA_HOME_PROPERTY, EnvironmentLabels.JAVA_HOME);
		updateRow(map, vmData, JAVA_VENDOR_PROPERTY, EnvironmentLabels.JAVA_VENDOR);
		updateRow(map, vmData, BITMODE_PROPERTY, EnvironmentLabels.BIT_MODE);
		updateRow(map, vmData, "jar.version", EnvironmentLabels.AGENT_JAR_VERSION);
		updateRow(map, vmData, "native.library.date", EnvironmentLabels.NATIVE_LIBRARY_BUILD_DATE);
		updateRow(map, vmData, "appmetrics.version", EnvironmentLabels.APPMETRICS_VERSION);
		updateRow(map, vmData, "agentcore.version", EnvironmentLabels.AGENTCORE_VERSION);

		String launcherVersion = map.get(LAUNCHER_FULL_VERSION);
		if (launcherVersion != null) {
			String cleanedValue = cleanProperty(launcherVersion);
			Matcher matcher = FULL_VERSION_PATTERN.matcher(cleanedValue);
			// matches() requires the whole cleaned value to be exactly 'java full version "..."'.
			// In "java full version \"1.8.0\"", group 1 is 1.8.0. Any other form falls back to the
			// older property.
			if (matcher.matches()) {
				String strippedVersion = matcher.group(1);
				updateTableData(vmData, EnvironmentLabels.FULL_JAVA_VERSION, strippedVersion);
			} else {
				updateRow(map, vmData, JAVAFULLVERSION, EnvironmentLabels.FULL_JAVA_VERSION);
			}
		} else {
			updateRow(map, vmData, JAVAFULLVERSION, EnvironmentLabels.FULL_JAVA_VERSION); // Continue to support the older
																						  // property
		}
		updateRow(map, vmData, "pid", EnvironmentLabels.PID); //$NON-NLS-1$
		/*
		 * fallback on less desirable properties if the 'system.' version is not found
		 */
		updateRow(map, vmData, RUNTIME_VERSION, EnvironmentLabels.JAVA_VERSION);
		updateRow(map, vmData, RUNTIME_VENDOR, EnvironmentLabels.JAVA_VENDOR);
		updateRow(map, vmData, RUNTIME_NAME, EnvironmentLabels.VM_NAME);
	}
	
	/*
	 * Row is added to the table with the parsed values.
	 */
	private void updateRow(Map<String, String> map, TableDataBuilder tableData, String key, String label) {
		String value = map.get(key);
		if (value != null && value.length() > 0) {
			String cleanedValue = cleanProperty(value);
			updateTableData(tableData, label, cleanedValue);
		}
	}
	
	/*
	 * Gets the table with the given id, creating and adding it if it does not exist yet.
	 */
	private TableDataBuilder getTableData(DataBuilder environmentData, String id, String[] columnTitles) {
		// The cast assumes anything stored under this id is a table. A data item of another type
		// under the same id would throw ClassCastException.
		TableDataBuilder table = (TableDataBuilder) environmentData.getData(id);
		if (table == null) {
			table = new TableDataImpl(id, columnTitles);
			environmentData.addData(table);
		}
		return table;
	}
	
	/*
	 * Either a new row is added in the table or the row previously added to this table gets an update.
	 */
	private void updateTableData(TableDataBuilder tableData, String key, String value) {
		// NEWLINE is used as a regex. Each line separator is prefixed with a space so that
		// multi-line values stay readable in a table cell.
		value = value.replaceAll(NEWLINE, SPACE_LINE);
		TableDataRow row = tableData.get(key);
		if (row == null) {
			tableData.addRow(new Object[] { key, value });
		} else if (!row.get(1).equals(value)) {
			tableData.addRow(new Object[] { key, value });
		}
	}
	
	/*
	 * Either a new row is added in the table or the row previously added to this table gets an update.
	 */
	private void updateTableDataWithList(TableDataBuilder tableData, String key, List<String> arguments) {
		TableDataRow row = tableData.get(key);
		if (row == null) {
			tableData.addRow(new Object[] { key, arguments });
		} else {
			Object o = row.get(1);
			if (o instanceof List<?>) {
				List<?> args = (List<?>)o;
				// With equal sizes, a new row is added only if some old String is missing from the
				// new list. Reordering alone, or changed duplicates, goes undetected. An existing
				// value that is not a List is never replaced.
				if (args.size() == arguments.size()) {
					for (Object object : args) {
						if (object instanceof String && !arguments.contains(object)) {
							tableData.addRow(new Object[] { key, arguments });
							break;
						}
					}
				} else {
					tableData.addRow(new Object[] { key, arguments });
				}
			}
		}
	}
}
