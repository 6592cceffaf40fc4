/*
 * Shared base for subsystem post-processors that explain missing data. getAdvice first reports an
 * absent connection, or a connection whose subsystems are all empty, and only then hands over to
 * the subclass's getMissingDataAdvice. Helpers read the environment top-level data to tell
 * subclasses the Java specification version, whether the VM or the monitoring agent is older than
 * a given level, and whether an -Xtrace option with output= is on the command line.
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HealthCenterMissingDataPostProcessor extends MissingDataPostProcessor {
	private final static String BLANK = ""; //$NON-NLS-1$
	/**
	 * Group 2 holds the four-part level, and groups 1 and 3 hold any text around it, which
	 * getAgentLevel drops.
	 */
	private final static String AGENT_LEVEL_PATTERN = "(.*)(\\d+.\\d+.\\d+.\\d{8})(.*)"; //$NON-NLS-1$
	/**
	 * One group per component, so getNumbers can parse each one separately.
	 */
	private final static String AGENT_LEVEL_COMPONENTS_PATTERN = "(\\d+).(\\d+).(\\d+).(\\d{8})"; //$NON-NLS-1$
	/**
	 * String.matches tests the whole option, so the option must start with -Xtrace and have
	 * output= followed by a value.
	 */
	private final static String XTRACE_OUTPUT_PATTERN = "-Xtrace.*output=.+"; //$NON-NLS-1$

	private final static String ENV_AGENT_VERSION_LABEL = "Health Center Agent version"; //$NON-NLS-1$
	private final static String ENV_COMMAND_LINE_LABEL = "Java command line"; //$NON-NLS-1$
	private final static String ENV_CONFIGURATION_LABEL = "Configuration"; //$NON-NLS-1$

	private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version"; //$NON-NLS-1$
	
	protected final String v1beta3agent = "1.0.0.20081105";
	protected final String v1beta4agent = "1.0.0.20081125";
	protected final String v1beta5agent = "1.0.0.20090130";
	
	public static final String NO_CONNECTION_OBJECT = Messages.getString("HealthCenterMissingDataPostProcessor.no.connection.object");
	public static final String NO_DATA_FROM_CONNECTION = Messages.getString("HealthCenterMissingDataPostProcessor.no.data.from.connection.object");
	
	protected VMLevelChecker checker;
	
	/**
	 * Reached only once a connection entry exists and either some other subsystem has children or
	 * the connection entry is not a ConnectionData.
	 */
	protected abstract String getMissingDataAdvice(Data data);
	
	/**
	 * Yields the bare level from the agent version entry, or an empty string if the entry or a
	 * match is absent.
	 */
	private String getAgentLevel(Data data){
		Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		String agentVersion = BLANK;
		if (environment != null){
			StringData agentVer = (StringData)environment.getData(ENV_AGENT_VERSION_LABEL);
			if (agentVer != null){
				agentVersion = agentVer.getValue();
			}
		}
		
		//1.0.0.20090123 or (.*)(\d+.\d+.\d+.\d{8})(.*)
		Pattern p = Pattern.compile(AGENT_LEVEL_PATTERN);
		int requiredGroup = 2;
		String date = BLANK;
        Matcher m = p.matcher(agentVersion); // get a matcher object
        
        if (m.matches()){
        	if (m.groupCount() >= 3) {
        		date = m.group(requiredGroup);
        	}
        }
        return date;
	}
	
	/**
	 * Returns the part after the dot of a two-part specification version, so 1.8 gives 8. A value
	 * without a dot such as 11, any other number of parts, a non-numeric part or a missing
	 * property gives -1.
	 */
	public int getJavaVersion(Data data) {
	
		int javaVer = -1;
		
		final String specVer = getSystemProperty(data, JAVA_SPECIFICATION_VERSION);

		if (specVer.contains(".")) { //$NON-NLS-1$
			String[] verBits = specVer.split("\\.");  //$NON-NLS-1$
			if (verBits.length == 2) {
				try {
					javaVer = Integer.parseInt(verBits[1]);
				} catch (NumberFormatException nfe) {
					// do nothing
				}
			}
		}
		
		return javaVer;
	}
	
	/**
	 * Takes the second cell of the property's row. Any missing step, or a row that is not two
	 * cells wide, gives an empty string rather than null.
	 */
	private String getSystemProperty(Data data, String property) {

		Data child = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		String value = ""; //$NON-NLS-1$
		

		if (child instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData)child;

			TableData sysProps = environment.getSystemProperties();
			if (sysProps != null) {
				TableDataRow ver = sysProps.get(property);
				if (ver != null && ver.getRowData().length == 2) {
					value = (String) ver.getRowData()[1];
				}
			}
		}
		return value;
	}
	
	/**
	 * With no EnvironmentData the VM counts as older, so callers give their older-VM advice.
	 */
	protected boolean isVMOlderThan(int level, Data data){
		Data child = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		// If you can't find the VM Level we will assume it's old.
		if (child instanceof EnvironmentData){
			EnvironmentData environment = (EnvironmentData)child;
			return environment.isVMOlderThan(level);
		}
		
		return true; 
	}
	
	/**
	 * Stops at the first component that differs, reading from the left. Agent 3.0.3.20160101
	 * against 3.0.4.20160622 differs at the third component, and 3 < 4, so the agent is older.
	 * Equal levels give false, and an unreadable level on either side gives true.
	 */
	public boolean isAgentOlderThan(String level, Data data){
		String agentLevel = getAgentLevel(data);
		boolean agentOlder = false;

		int[] agentNum = getNumbers(agentLevel);
		int[] newNum = getNumbers(level);
		
		// can't compare the numbers if we don't have 4 components to compare 
		if (agentNum == null || newNum == null || agentNum.length != newNum.length || newNum.length != 4){
			agentOlder = true;
		} else {
			for(int i=0;i<newNum.length;i++){
				// Have we moved to a later release?
				if(agentNum[i] != newNum[i]){
					// Are we currently on an earlier release? 
					if (agentNum[i] < newNum[i]){
						agentOlder = true;
					}
					break;
				}
			}
		}
		return agentOlder;
	}

	/**
	 * This method transforms a string version of a level recognised by Health Center
	 * into the corresponding numbers held by the string.
	 * @param agentLevel
	 * @return an array of numbers if the string version is correctly formated; otherwise null
	 */
	private int[] getNumbers(String agentLevel){
		int[] numbers = null;
	    Pattern p = Pattern.compile(AGENT_LEVEL_COMPONENTS_PATTERN);

        Matcher m = p.matcher(agentLevel); // get a matcher object
        if (m.matches() && m.groupCount() == 4){
        	numbers = new int[4];
        	try{
        		for(int i=0;i<m.groupCount();i++){
        			// Group 0 is the whole match, so component i is group i+1. A component too big
        			// for an int makes the whole result null.
        			numbers[i] = Integer.parseInt(m.group(i+1));
        		}
        	} catch (NumberFormatException nfe){
        		numbers = null;
        	}
        }
        
        return numbers;
	}
	
	public boolean isAgentThisLevelOrNewer(String level, Data data){
		return !isAgentOlderThan(level, data);
	}

	/**
	 * The second cell of the command line row is cast unchecked to a list of option strings, and
	 * any missing step gives null.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getCommandLineOptions(Data data){
		List<String> options = null;
		Data environmentData = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		if (environmentData != null){
			TableData configTable = (TableData)environmentData.getData(ENV_CONFIGURATION_LABEL);
			if (configTable != null){
				TableDataRow optionsRow = configTable.get(ENV_COMMAND_LINE_LABEL);
				if (optionsRow != null && optionsRow.getRowData().length == 2){
					options = (List<String>)optionsRow.getRowData()[1];
				}
			}
		}
		return options;
	}
		
	public boolean isXtraceOutputSpecified(Data data){
		
		List<String> options = getCommandLineOptions(data);
		if (options != null){
			for (String option : options){
				if (option.matches(XTRACE_OUTPUT_PATTERN)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the connection data first, so that a missing connection or a
	 * connection that delivered no data is reported before subsystem-specific advice.
	 */
	@Override
	protected String getAdvice(Data data) {

		if (((data.getTopLevelData(JVMLabels.CONNECTION) == null))) { 
			return NO_CONNECTION_OBJECT;
		}
		
		// With every subsystem empty, the message names the connection details. A connection entry
		// that is not a ConnectionData falls through to the subclass advice.
		if (!subSystemsHaveChildren(data)){
			ConnectionData connectionData = null;
			Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
			if (cData instanceof ConnectionData) {
				connectionData = (ConnectionData) cData;
				return MessageFormat.format(NO_DATA_FROM_CONNECTION, new Object[] { connectionData.getDetails() });
			}
		} 

		return getMissingDataAdvice(data);
	}

	/**
	 * Ignores the connection entry. One other top-level child with children is enough for true,
	 * and no such child gives false.
	 */
	private boolean subSystemsHaveChildren(Data data) {
		boolean anyData = false;
		
		for (Data child : data.getChildren()) {
			if (!JVMLabels.CONNECTION.equals(child.getLabel())){
				anyData |= child.getChildren().length>0;
			}
		}
		
		return anyData;
	}
	
}
