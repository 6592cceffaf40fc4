/*
 * Answers questions about a monitored JVM's environment by reading the environment section of the
 * JVM data model. Three tables under that section, JRE information, system and configuration, are
 * reached through small lookup helpers that return the row for a label, and most getters read
 * column 1 of that row. The system properties and environment variables tables are instead walked
 * row by row into Properties. Every getter rereads the data model on each call, so results track
 * the latest data. startNotifying runs a daemon thread that sends a JMX Notification every period
 * whether or not anything changed.
 */
package com.ibm.java.diagnostics.healthcenter.api.environment.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.environment.postprocessor.analysis.AnalysingEnvironmentPostprocessor;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.management.Notification;

public class EnvironmentDataImpl extends HealthCenterDataImpl implements EnvironmentData {

	/**
	 * Holds the most recent notification sent by the Updater thread.
	 */
	Notification environmentNotify;
	
	public EnvironmentDataImpl(Data data) {
		super(data);
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.ENVIRONMENT;
	}

	@Override
	protected String getRecommendationLabel() {
		return AnalysingEnvironmentPostprocessor.RECOMMENDATION_LABEL;
	}
	
	
	/**
	 * Returns null when the environment section, the JRE table or the full-version row is missing;
	 * otherwise the row's second column cast to String.
	 */
	@Override
	public String getJavaFullVersion() {
		String fullVersion = null;

		TableDataRow fullVersionData = getJRETableRow(EnvironmentLabels.FULL_JAVA_VERSION);
		
		if (fullVersionData != null) {
			fullVersion = (String) fullVersionData.get(1);
		}
		
		return fullVersion;
	}
	

	@Override
	public Calendar getHealthCenterAgentLibraryDate() {
		// The calendar starts at the current time in the default zone and is overwritten only on a
		// successful parse, so a missing section, a missing stamp or an unparseable stamp all
		// yield now rather than null.
		Calendar agentDate = new GregorianCalendar();
		
		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);
		StringData datestamp;
		
		if (envData != null) {
			datestamp = (StringData) envData.getData(EnvironmentLabels.NATIVE_LIBRARY_BUILD_DATE);
			
			if (datestamp != null) {
				// Month names are parsed against the default locale, and parsing from position 0
				// accepts text that merely starts with a matching date, ignoring any trailing
				// characters.
				SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
				
				Date agent = formatter.parse(datestamp.getValue(), new ParsePosition(0));
				
				// parse returns null when the stamp does not match the format
				if (agent != null) {
					agentDate.setTime(agent);
				}
			}
		}
		
		return agentDate;
	}
	
	@Override
	public String getHealthCenterAgentVersion() {
		String agentVersion = null;
		
		// Unlike the table-backed getters, the agent version is a plain StringData entry directly
		// under the environment section; the result is null when either is absent.
		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);
		StringData version;
		
		if (envData != null) {
			version = (StringData) envData.getData(EnvironmentLabels.AGENT_JAR_VERSION);
			
			if (version != null) {
				agentVersion = version.getValue();
			}
		}
		
		return agentVersion;
	}

	@Override
	public String getJavaHome() {
		String javaHome = null;

		TableDataRow javaHomeData = getJRETableRow(EnvironmentLabels.JAVA_HOME);

		if (javaHomeData != null) {
			javaHome = (String) javaHomeData.get(1);
		}

		return javaHome;
	}

	@Override
	public String getJavaVendor() {
		String vendor = null;

		TableDataRow vendorData = getJRETableRow(EnvironmentLabels.JAVA_VENDOR);

		if (vendorData != null) {
			vendor = (String) vendorData.get(1);
		}

		return vendor;
	}

	@Override
	public String getJavaVersion() {
		String version = null;

		TableDataRow versionData = getJRETableRow(EnvironmentLabels.JAVA_VERSION);

		if (versionData != null) {
			version = (String) versionData.get(1);
		}

		return version;
	}

	@Override
	public String getJavaVirtualMachineName() {
		String vmName = null;

		TableDataRow vmNameData = getJRETableRow(EnvironmentLabels.VM_NAME);

		if (vmNameData != null) {
			vmName = (String) vmNameData.get(1);
		}

		return vmName;
	}

	@Override
	public int getProcessId() {
		// UNSET is returned when the row is missing; a value that is not a decimal integer makes
		// Integer.parseInt throw NumberFormatException instead.
		int pid = UNSET;

		TableDataRow processIdData = getJRETableRow(EnvironmentLabels.PID);

		if (processIdData != null) {
			pid = Integer.parseInt((String) processIdData.get(1));
		}

		return pid;
	}

	/**
	 * The three table helpers differ only in the label they read under the environment section;
	 * each returns null when the section or the table is absent, and the cast assumes whatever is
	 * stored under that label is a TableData.
	 */
	private TableData getJRETable() {
		TableData jreTable = null;

		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);

		if (envData != null) {
			jreTable = (TableData) envData
					.getData(EnvironmentLabels.JRE_INFORMATION);
		}

		return jreTable;
	}

	private TableData getConfigurationTable() {
		TableData jreTable = null;

		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);

		if (envData != null) {
			jreTable = (TableData) envData
					.getData(EnvironmentLabels.CONFIGURATION_INFORMATION);
		}

		return jreTable;
	}

	/**
	 * Row lookup by label in the JRE table; null covers both a missing table and a missing row, so
	 * callers need only one null check.
	 */
	private TableDataRow getJRETableRow(String label) {
		TableDataRow row = null;

		TableData table = getJRETable();

		if (table != null) {
			row = table.get(label);
		}

		return row;
	}

	private TableDataRow getConfigurationTableRow(String label) {
		TableDataRow row = null;

		TableData table = getConfigurationTable();

		if (table != null) {
			row = table.get(label);
		}

		return row;
	}

	private TableData getSystemTable() {
		TableData systemTable = null;

		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);

		if (envData != null) {
			systemTable = (TableData) envData.getData(EnvironmentLabels.SYSTEM);
		}

		return systemTable;
	}

	private TableDataRow getSystemTableRow(String label) {
		TableDataRow row = null;

		TableData table = getSystemTable();

		if (table != null) {
			row = table.get(label);
		}

		return row;
	}

	@Override
	public String getHostName() {
		String hostname = null;

		TableDataRow hostnameData = getSystemTableRow(EnvironmentLabels.HOSTNAME);

		if (hostnameData != null) {
			hostname = (String) hostnameData.get(1);
		}

		return hostname;
	}

	@Override
	public String getOperatingSystemVersion() {
		String version = null;

		TableDataRow versionData = getSystemTableRow(EnvironmentLabels.OS_VERSION);

		if (versionData != null) {
			version = (String) versionData.get(1);
		}

		return version;
	}

	@Override
	public String getOperatingSystemName() {
		String name = null;

		TableDataRow nameData = getSystemTableRow(EnvironmentLabels.OS);

		if (nameData != null) {
			name = (String) nameData.get(1);
		}

		return name;
	}

	/**
	 * Same UNSET and NumberFormatException behaviour as getProcessId, read from the system table.
	 */
	@Override
	public int getProcessorCount() {
		int count = UNSET;

		TableDataRow countData = getSystemTableRow(EnvironmentLabels.NUMBER_OF_PROCESSORS);

		if (countData != null) {
			count = Integer.parseInt((String) countData.get(1));
		}

		return count;
	}

	@Override
	public String getSystemArchitecture() {
		String architecture = null;

		TableDataRow architectureData = getSystemTableRow(EnvironmentLabels.ARCHITECTURE);

		if (architectureData != null) {
			architecture = (String) architectureData.get(1);
		}

		return architecture;
	}

	/**
	 * Builds a fresh Properties on every call from the system properties table, taking column 0 as
	 * the key and column 1 as the value; a later row with the same key overwrites an earlier one,
	 * and an absent section, table or contents gives an empty Properties.
	 */
	@Override
	public Properties getSystemProperties() {
		Properties props = new Properties();

		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);

		if (envData != null) {
			TableDataBuilder propertiesTable = (TableDataBuilder) envData
					.getData(EnvironmentLabels.SYSTEM_PROPERTIES);

			if (propertiesTable != null) {

				TableDataRow[] propertiesData = propertiesTable.getContents();

				if (propertiesData != null) {

					for (TableDataRow row : propertiesData) {

						props.setProperty((String) row.get(0),
								(String) row.get(1));
					}
				}
			}
		}

		return props;
	}

	/**
	 * Same row-by-row copy as getSystemProperties, over the environment variables table.
	 */
	@Override
	public Properties getEnvironmentVariables() {
		Properties props = new Properties();

		Data envData = getJvmData().getTopLevelData(JVMLabels.ENVIRONMENT);

		if (envData != null) {
			TableDataBuilder environmentTable = (TableDataBuilder) envData
					.getData(EnvironmentLabels.ENVIRONMENT_VARIABLES);

			if (environmentTable != null) {

				TableDataRow[] propertiesData = environmentTable.getContents();

				if (propertiesData != null) {

					for (TableDataRow row : propertiesData) {

						props.setProperty((String) row.get(0),
								(String) row.get(1));
					}
				}
			}
		}

		return props;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String[] getBootClasspath() {
		// Starts as an empty array so that a missing row, or a column 1 value that is not a List,
		// returns zero entries instead of null.
		String[] classpath = new String[0];

		TableDataRow classpathRow = getConfigurationTableRow(EnvironmentLabels.BOOT_CLASS_PATH);

		if (classpathRow != null) {

			Object classpathData = classpathRow.get(1);

			if (classpathData != null && (classpathData instanceof List<?>)) {

				List<String> list = (List<String>) classpathData;
				classpath = new String[list.size()];
				// toArray fills the presized array and returns it, so the result has exactly one
				// element per list entry, in list order.
				classpath = list.toArray(classpath);
			}
		}

		return classpath;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String[] getClasspath() {
		String[] classpath = new String[0];

		TableDataRow classpathRow = getConfigurationTableRow(EnvironmentLabels.CLASS_PATH);

		if (classpathRow != null) {

			Object classpathData = classpathRow.get(1);

			if (classpathData != null && (classpathData instanceof List<?>)) {

				List<String> list = (List<String>) classpathData;
				classpath = new String[list.size()];
				classpath = list.toArray(classpath);
			}
		}

		return classpath;
	}

	/**
	 * As with the classpath getters, an absent row or a non-List value gives an empty array, not
	 * null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String[] getDumpOptions() {
		String[] dumpOptions = new String[0];

		TableDataRow dumpOptionsRow = getConfigurationTableRow(EnvironmentLabels.DUMP_OPTIONS);

		if (dumpOptionsRow != null) {

			Object dumpOptionsData = dumpOptionsRow.get(1);

			if (dumpOptionsData != null
					&& (dumpOptionsData instanceof List<?>)) {

				List<String> list = (List<String>) dumpOptionsData;
				dumpOptions = new String[list.size()];
				dumpOptions = list.toArray(dumpOptions);
			}
		}

		return dumpOptions;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String[] getJavaCommandLine() {
		String[] commandLine = new String[0];

		TableDataRow commandLineRow = getConfigurationTableRow(EnvironmentLabels.COMMAND_LINE);

		if (commandLineRow != null) {

			Object commandLineData = commandLineRow.get(1);

			if (commandLineData != null && (commandLineData instanceof List<?>)) {

				List<String> list = (List<String>) commandLineData;
				commandLine = new String[list.size()];
				commandLine = list.toArray(commandLine);
			}
		}

		return commandLine;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String[] getJavaParameters() {
		String[] parameters = new String[0];

		TableDataRow parametersRow = getConfigurationTableRow(EnvironmentLabels.JAVA_PARAMETERS);

		if (parametersRow != null) {

			Object parametersData = parametersRow.get(1);

			if (parametersData != null
					&& (parametersData instanceof List<?>)) {

				List<String> list = (List<String>) parametersData;
				parameters = new String[list.size()];
				parameters = list.toArray(parameters);
			}
		}

		return parameters;
	}
	
	/**
	 * This thread never checks whether the environment changed: it sends a notification
	 * immediately on start and then one per period, with sequence numbers 0, 1, 2 and so on.
	 */
	private class Updater extends Thread {
		
		long count = 0;
		long delay;
		
		public Updater(long d) {
			
			// A period shorter than DEFAULT_NOTIFICATION is raised to it; longer periods are kept
			// as given.
			delay = (d >= DEFAULT_NOTIFICATION) ? d : DEFAULT_NOTIFICATION;
		}
		
		public void run() {
			
			while (true) {

				environmentNotify = new Notification(null, EnvironmentDataImpl.this, count++);
				environmentNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.environment.EnvironmentData");
				sendNotification(environmentNotify);

				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// Interruption ends the thread; unless a later startNotifying replaced it, it is
					// first reported to the uncaught exception handler.
					if (notifier == this) {
						Thread thread = Thread.currentThread();
						thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
					}
					return;
				}
			}
		}
	}

	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	/**
	 * Current notifier thread, null until startNotifying first runs; it is replaced under the
	 * method's lock before the previous thread is interrupted, so the old thread sees it is no
	 * longer current.
	 */
	private Updater notifier;

	/**
	 * Each call starts another notifier thread and interrupts the previous one, which then ends.
	 */
	public synchronized void startNotifying(long timePeriod) {
		Updater previous = notifier;
		// Assigning the new thread before interrupting the old one is what makes the old thread's
		// notifier == this check fail, so a replaced thread exits without reporting the
		// interruption.
		notifier = new Updater(timePeriod);
		if (previous != null) {
			previous.interrupt();
		}
		// Daemon status means these threads do not keep the JVM alive on their own.
		notifier.setDaemon(true);
		notifier.start();
	}
}
