/*
 * Base class for missing-data advice. getAdvice checks, in order, whether there is a connection
 * and whether any subsystem other than the connection has children, and only then asks the
 * subclass's getMissingDataAdvice. Helpers read the environment node: the agent version string,
 * system properties and command-line options. They let subclasses tailor advice by agent level, VM
 * level, Java version or -Xtrace settings. Each helper falls back to a blank, null, -1 or "older"
 * answer when the data is absent.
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

public abstract class HealthCenterMissingDataPostProcessor extends
		MissingDataPostProcessor {

	private static final String AGENT_LEVEL_COMPONENTS_PATTERN= "(\\d+).(\\d+).(\\d+).(\\d{8})";
	/**
	 * The unescaped dots match any character, so separators are not limited to periods.
	 */
	private static final String AGENT_LEVEL_PATTERN = "(.*)(\\d+.\\d+.\\d+.\\d{8})(.*)";
	private static final String BLANK = "";
	private static final String ENV_AGENT_VERSION_LABEL = "Health Center Agent version";
	private static final String ENV_COMMAND_LINE_LABEL = "Java command line";
	private static final String ENV_CONFIGURATION_LABEL = "Configuration";
	private static final String XTRACE_OUTPUT_PATTERN = "-Xtrace.*output=.+";
	private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version"; //$NON-NLS-1$
	public static final String NO_CONNECTION_OBJECT = Messages.getString("HealthCenterMissingDataPostProcessor.no.connection.object"); //$NON-NLS-1$
	/**
	 * A MessageFormat pattern, with the connection details given as argument 0.
	 */
	public static final String NO_DATA_FROM_CONNECTION = Messages.getString("HealthCenterMissingDataPostProcessor.no.data.from.connection.object"); //$NON-NLS-1$
	
	/**
	 * Four-part level strings to pass as the level argument of isAgentOlderThan.
	 */
	protected final String v1beta3agent = "1.0.0.20081105";  //$NON-NLS-1$
	protected final String v1beta4agent = "1.0.0.20081125";  //$NON-NLS-1$
	protected final String v1beta5agent = "1.0.0.20090130";  //$NON-NLS-1$
	
	protected VMLevelChecker checker;
	
	
	protected abstract String getMissingDataAdvice(Data data);
	
	private String getAgentLevel(Data data)
	{
		Data environment = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		String agentVersion = BLANK;
		if(environment!=null)
		{
			StringData agentVer = (StringData) environment.getData(ENV_AGENT_VERSION_LABEL);
			if(agentVer!=null)
			{
				agentVersion = agentVer.getValue();
			}
		}
		
		// matches() needs the whole string to fit. Example: "version 1.0.0.20081105" returns
		// "1.0.0.20081105" in full, not just the date, and gives a blank when nothing matches.
		Pattern p = Pattern.compile(AGENT_LEVEL_PATTERN);
		int requiredGroup = 2;
		String date = BLANK;
		Matcher m = p.matcher(agentVersion);
		if(m.matches()){
			if(m.groupCount()>=requiredGroup+1){
				date = m.group(requiredGroup);
			}
		}
		return date;
	}

	public int getJavaVersion(Data data) {
		// Only a two-part spec version is read: "1.8" gives 8, while "11" or "1.8.1" leave -1.
		int javaVer = -1;
		String specVer = getSystemProperty(data, JAVA_SPECIFICATION_VERSION);
		if (specVer.contains(".")) { //$NON-NLS-1$
			String[] verBits = specVer.split("\\."); //$NON-NLS-1$
			if (verBits.length == 2) {
				try {
					javaVer = Integer.parseInt(verBits[1]);
				} catch (NumberFormatException e) {
					//Do nothing, default will be returned
				}
			}
		}
		return javaVer;
	}

	private String getSystemProperty(Data data, String property) {
		Data child = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		String value = BLANK;
		if (child instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData) child;
			TableData sysProps = environment.getSystemProperties();
			if (sysProps != null) {
				TableDataRow ver = sysProps.get(property);
				if (ver != null) {
					// The row must have exactly two cells, with the value in the second. Otherwise
					// the result stays blank.
					if (ver.getRowData().length == 2) {
						value = (String) ver.getRowData()[1];
					}
				}
			}
		}
		return value;
	}
	protected boolean isVMOlderThan(int level, Data data) {
		Data child = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		if (child instanceof EnvironmentData) {
			EnvironmentData environment = (EnvironmentData) child;
			return environment.isVMOlderThan(level);
		}
		// With no environment node, the VM is treated as older than any level.
		return true;
	}
	public boolean isAgentOlderThan(String level, Data data) {
		String agentLevel = getAgentLevel(data);
		boolean agentOlder = false;
		int[] agentNum =getNumbers(agentLevel);
		int[] newNum =getNumbers(level);
		// numbers invalid if null or not 4 sections
		if ((agentNum != null) && (newNum != null) && (agentNum.length == newNum.length) && (newNum.length == 4)){
			// The first differing component decides. Example: 1.0.0.20081125 against
			// 1.0.0.20090130 differs first in the fourth part, which is smaller, so the result is
			// true. Equal levels give false.
			for(int i=0;i<newNum.length;i++){
				if(agentNum[i]!= newNum[i]){
					if(agentNum[i]<newNum[i]){
						agentOlder = true;
					}
					break;
				}
			}
		}else{
			agentOlder=true; // if there's a problem then return true
		}
		return agentOlder;
	}
	
	private int[] getNumbers(String agentLevel){
		int[] numbers = null;
		// Also matches separators other than periods, since the dots are not escaped.
		Pattern p = Pattern.compile(AGENT_LEVEL_COMPONENTS_PATTERN);
		Matcher m = p.matcher(agentLevel);
		if(m.matches()){
			if(m.groupCount()==4){
				numbers = new int[4];
			 	try{
					for(int i=0;i<m.groupCount();i++){
					 // A component too large for int throws here, and the catch turns the whole
					 // result into null.
					 numbers[i]=Integer.parseInt(m.group(i+1));
					}
			 	}catch(NumberFormatException nfe){
			 		numbers = null;
			 	}
			}
		}
		return numbers;
	}
	
	public boolean isAgentThisLevelOrNewer(String level, Data data)
	{
		return !isAgentOlderThan(level, data);
	}
	
	private List<String> getCommandLineOptions(Data data) {
		List<String> options = null;
		Data environmentData = data.getTopLevelData(JVMLabels.ENVIRONMENT);
		if (environmentData != null) {
			TableData configTable = (TableData)environmentData.getData(ENV_CONFIGURATION_LABEL);
			if (configTable != null) {
				TableDataRow optionsRow = configTable.get(ENV_COMMAND_LINE_LABEL);
				if (optionsRow != null) {
					if (optionsRow.getRowData().length == 2) {
						// The second cell is cast to a list of strings without a check, and null
						// is returned when any step of the lookup is missing.
						options = (List<String>)optionsRow.getRowData()[1];
					}
				}
			}
		}
		return options;
	}
	
	public boolean isXtraceOutputSpecified(Data data) {
		List<String> options = getCommandLineOptions(data);
		if (options != null) {
			for (String option : options) {
				// String.matches needs the whole option to fit, e.g.
				// "-Xtrace:maximal=all,output=t.out" matches, but "-Xtrace:maximal=all" does not.
				if (option.matches(XTRACE_OUTPUT_PATTERN)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	protected String getAdvice(Data data) {
		ConnectionData connectionData = null;

		// This check must come first, because the next one assumes the connection node exists.
		if (data.getTopLevelData(JVMLabels.CONNECTION) == null) {
			return NO_CONNECTION_OBJECT;
		}
		
		if (!subSystemsHaveChildren(data)) {
			Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
			// If the connection node is not ConnectionData, control falls through to the subclass
			// advice.
			if (cData instanceof ConnectionData) {
				connectionData = (ConnectionData) cData;
				return MessageFormat.format(NO_DATA_FROM_CONNECTION, connectionData.getDetails());
			}
		}
		
		return getMissingDataAdvice(data);
	}
	
	
	
	private boolean subSystemsHaveChildren(Data data) {
		boolean anyData = false;
		// The connection node is skipped, so it alone does not count as data. An empty child list
		// gives false.
		for (Data child : data.getChildren()) {
			if (!JVMLabels.CONNECTION.equals(child.getLabel())) {
				anyData |= child.getChildren().length > 0;
			}
		}
		return anyData;
	}
}
