/*
 * Builds advice for a subsystem whose expected data is missing. It reads the agent version, Java
 * version, VM level and command-line options from the environment node of the data tree. getAdvice
 * first checks for a missing connection node, then for a connection whose subsystems are all
 * empty, and only then asks the subclass through getMissingDataAdvice. An agent or VM level that
 * cannot be read counts as older.
 */
package com.ibm.java.diagnostics.healthcenter.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.MissingDataPostProcessor;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.Messages;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HealthCenterMissingDataPostProcessor extends MissingDataPostProcessor {

	private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version"; //$NON-NLS-1$
	private static final String BLANK = ""; //$NON-NLS-1$
	private static final String AGENT_LEVEL_PATTERN = "(.*)(\\d+.\\d+.\\d+.\\d{8})(.*)"; //$NON-NLS-1$
	private static final String AGENT_LEVEL_COMPONENTS_PATTERN = "(\\d+).(\\d+).(\\d+).(\\d{8})"; //$NON-NLS-1$
	private static final String XTRACE_OUTPUT_PATTERN = "-Xtrace.*output=.+"; //$NON-NLS-1$

	private static final String ENV_AGENT_VERSION_LABEL = "Health Center Agent version"; //$NON-NLS-1$
	private static final String ENV_COMMAND_LINE_LABEL = "Java command line"; //$NON-NLS-1$
	private static final String ENV_CONFIGURATION_LABEL = "Configuration"; //$NON-NLS-1$

	protected abstract String getMissingDataAdvice(Data data);

	// Important agent versions
	protected final String v1beta3agent = "1.0.0.20081105"; //$NON-NLS-1$
	protected final String v1beta4agent = "1.0.0.20081125"; //$NON-NLS-1$
	protected final String v1beta5agent = "1.0.0.20090130"; //$NON-NLS-1$

	public static final String NO_CONNECTION_OBJECT = Messages
			.getString("HealthCenterMissingDataPostProcessor.no.connection.object"); //$NON-NLS-1$

	public static final String NO_DATA_FROM_CONNECTION = Messages
			.getString("HealthCenterMissingDataPostProcessor.no.data.from.connection.object"); //$NON-NLS-1$

	protected VMLevelChecker checker;

	/**
	 * Returns group 2 of the agent version entry, for example 1.0.0.20081105. Returns the empty
	 * string when the node, the entry or a match is absent. The entry must be StringData.
	 */
	private String getAgentLevel(Data data) {

		Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		String agentVersion = BLANK;
		if (environment != null) {
			StringData agentVer = (StringData) environment
					.getData(ENV_AGENT_VERSION_LABEL);
			if (agentVer != null)
				agentVersion = agentVer.getValue();
		}
		Pattern p = Pattern.compile(AGENT_LEVEL_PATTERN);
		int requiredGroup = 2;
		String date = BLANK;
		Matcher m = p.matcher(agentVersion);
		if (m.matches() && m.groupCount() >= 3)
			date = m.group(requiredGroup);
		return date;
	}

	/**
	 * Takes the part after the dot of java.specification.version, so "1.6" gives 6. Returns -1
	 * when the property is absent, has no dot, splits into other than two parts, or is not
	 * numeric.
	 */
	public int getJavaVersion(Data data) {

		int javaVer = -1;
		String specVer = getSystemProperty(data, JAVA_SPECIFICATION_VERSION);
		// This is of the form "1.x" - e.g. "1.5", "1.6"
		if (specVer.contains("."))
		{
			String verBits[] = specVer.split("\\.");
			if (verBits.length == 2)
			{
				try
				{
					javaVer = Integer.parseInt(verBits[1]);
				} 				catch (NumberFormatException e) {}
			}
		}
		return javaVer;

	}
	
	/**
	 * Needs an EnvironmentData node and a row with exactly two cells; the second cell is returned
	 * as a String. Otherwise returns the empty string.
	 */
	private String getSystemProperty(Data data, String property) {

		Data child = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		String value = BLANK;
		if (child instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData) child;
			TableData sysProps = environment.getSystemProperties();
			if (sysProps != null) {
				TableDataRow ver = sysProps.get(property);
				if (ver != null && ver.getRowData().length == 2)
					value = (String) ver.getRowData()[1];
			}
		}
		return value;
	}

	/**
	 * Without an EnvironmentData node, the VM counts as older than any level.
	 */
	protected boolean isVMOlderThan(int level, Data data) {

		Data child = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		if (child instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData) child;
			return environment.isVMOlderThan(level);
		} else
			return true;
	}

	/**
	 * Compares the four parts left to right and stops at the first difference. For example, agent
	 * 1.0.0.20081125 against 1.0.0.20090130 first differs in the date, and 20081125 < 20090130, so
	 * the agent is older. Equal levels give false; if either side cannot be parsed, the result is
	 * true.
	 */
	public boolean isAgentOlderThan(String level, Data data) {
		String agentLevel = getAgentLevel(data);
		boolean agentOlder = false;

		int agentNum[] = getNumbers(agentLevel);
		int newNum[] = getNumbers(level);

		if (agentNum == null || newNum == null
				|| agentNum.length != newNum.length || newNum.length != 4) {
			agentOlder = true;
		} else {
			for (int i = 0; i < newNum.length; i++) {
				if (agentNum[i] != newNum[i]) {
					if (agentNum[i] < newNum[i])
						agentOlder = true;
					break;
				}
			}
		}
		return agentOlder;
	}

	/**
	 * Gives null unless the whole string is four dot-separated numbers ending in eight digits.
	 * Also gives null if a part overflows int.
	 */
	private int[] getNumbers(String agentLevel) {
		int[] numbers = null;
		Pattern p = Pattern.compile(AGENT_LEVEL_COMPONENTS_PATTERN);
		Matcher m = p.matcher(agentLevel);
		if (m.matches() && m.groupCount() == 4) {
			numbers = new int[4];
			try {
				for (int i = 0; i < m.groupCount(); i++) {
					numbers[i] = Integer.parseInt(m.group(i + 1));
				}
			} catch (NumberFormatException e) {
				numbers = null;
			}
		}
		return numbers;
	}

	public boolean isAgentThisLevelOrNewer(String level, Data data) {
		return !isAgentOlderThan(level, data);
	}

	/**
	 * Casts the second cell of the command-line row in the Configuration table to List<String>
	 * without a check. Returns null when any step is missing.
	 */
	private List<String> getCommandLineOptions(Data data) {

		List<String> options = null;
		Data environmentData = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		if (environmentData != null) {
			TableData configTable = (TableData) environmentData
					.getData(ENV_CONFIGURATION_LABEL);
			if (configTable != null) {
				TableDataRow optionsRow = configTable
						.get(ENV_COMMAND_LINE_LABEL);
				if (optionsRow != null && optionsRow.getRowData().length == 2)
					options = (List<String>) optionsRow.getRowData()[1];
			}
		}
		return options;
	}

	public boolean isXtraceOutputSpecified(Data data) {

		List<String> options = getCommandLineOptions(data);
		if (options != null)
			for (String option : options)
				if (option.matches(XTRACE_OUTPUT_PATTERN))
					return true;
		return false;
	}

	/**
	 * A connection node with no populated subsystem yields NO_DATA_FROM_CONNECTION, formatted with
	 * its details, only if that node is a ConnectionData. Otherwise, as when data exists, the
	 * subclass's advice is returned.
	 */
	protected String getAdvice(Data data) {
		if (data.getTopLevelData(JVMLabels.CONNECTION) == null)
			return NO_CONNECTION_OBJECT;
		else
		{
		if (!subSystemsHaveChildren(data))
		{
		ConnectionData connectionData = null;
		Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
		if (cData instanceof ConnectionData)
			{
			connectionData = (ConnectionData) cData;
			return MessageFormat.format(NO_DATA_FROM_CONNECTION,
					((ConnectionData) connectionData).getDetails());
			}
		
		}
	}
		return getMissingDataAdvice(data);
	}

	/**
	 * True if any top-level child other than the connection node has a child. An empty tree gives
	 * false.
	 */
	private boolean subSystemsHaveChildren(Data data) {
		boolean anyData = false;
		for (Data child : data.getChildren()) {
			if (!JVMLabels.CONNECTION.equals(child.getLabel())) {
				anyData |= (child.getChildren().length > 0);
			}
		}
		return anyData;
	}
	

}
