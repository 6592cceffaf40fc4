/*
 * Holds the environment subsystem's data: the pid, agent version and system-properties table are
 * read from child data stored under EnvironmentLabels keys, while the command-line and dump option
 * lists are set and returned directly. System property lookups expect two-column rows with the
 * value in column 1. The VM level checker and the realtime checks are built on that lookup. The
 * checker is cached in a field and rebuilt whenever java.fullversion changes. isVMRealtime writes
 * the realtime field, which the soft and hard checks then read.
 */
package com.ibm.java.diagnostics.healthcenter.environment.data;

import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.util.Collection;
import java.util.List;

public class EnvironmentDataImpl extends SubsystemDataImpl implements EnvironmentData {
	
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.environment.perspective"; // $NON-NLS-1$
	private List<String> commandLineOptions;
	private VMLevelChecker checker;
	private List<String> dumpOptions;
	
	private String realtime = null;

	public EnvironmentDataImpl() {
		super(EnvironmentLabels.ENVIRONMENT_LABEL, PERSPECTIVE_ID);
	}
	
	//DATA implementations
	@Override
	public int getPid() {
		// Stays 0 when no PID data has been stored.
		int pid = 0;
		
		StringData pidData = (StringData) getData(EnvironmentLabels.PID);
		if (pidData != null) {
			// A non-numeric value makes Integer.valueOf throw NumberFormatException instead of
			// returning 0.
			pid = Integer.valueOf(pidData.getValue());
		}
		
		return pid;
	}
	
	public void setCommandLineOptions(List<String> list) {
		this.commandLineOptions = list;
	}
	
	@Override
	public List<String> getCommandLineOptions() {
		return commandLineOptions;
	}
	
	public void setDumpOptions(List<String> list) {
		this.dumpOptions = list;
	}
	
	public List<String> getDumpOptions() {
		return dumpOptions;
	}
	
	
	
	@Override
	public String getAgentVersion() {
		StringData agentVersion = (StringData) getData(EnvironmentLabels.AGENT_JAR_VERSION);
		if (agentVersion != null) {
			return agentVersion.getValue();
		}
		
		// Used only when no AGENT_JAR_VERSION data exists, so callers get localized text rather
		// than null.
		return Messages.getString("EnvironmentDataImpl.unknown.agent.version"); //$NON-NLS-1$
	}
	
	@Override
	public TableData getSystemProperties() {
		return (TableData) getData(EnvironmentLabels.SYSTEM_PROPERTIES);
	}

	@Override
	public boolean isVMOlderThan(int criterion) {
		// The call refreshes the checker field that the next line reads; with no java.fullversion
		// property and no earlier checker, the VM is reported as older than any criterion.
		if (getVMLevelChecker() != null) {
			return checker.isVMOlderThan(criterion);
		} else {
			return true;
		}
	}
	
	@Override
	public VMLevelChecker getVMLevelChecker() {
		String fullVersion = getSystemProperty("java.fullversion");  //$NON-NLS-1$
		// A new checker is made only when the version differs from the cached one, so a missing
		// property keeps the previous checker, which may still be null.
		if (fullVersion != null && (checker == null || !checker.getFullVersion().equals(fullVersion))) {
			checker = new VMLevelChecker(fullVersion);
		}
		return checker;
	}
	
	private String getSystemProperty(String key) {
		TableData systemProperties = getSystemProperties();
		String value = null;
		
		if (systemProperties != null) {
			TableDataRow ver = systemProperties.get(key);
			// Rows whose data is not exactly two columns are ignored and give null.
			if (ver != null && ver.getRowData().length == 2) {
				value = (String) ver.getRowData()[1];
			}
		}
		
		return value;
	}
	
	/**
	 * Simple method which returns the full Java parameter from the command line
	 * which contains the specified String. Returns null if parameter not set.
	 * 
	 * @return Resulting Java parameter.
	 */
	public String getJavaParameter(String applicableStart) {
		String arg = null;

		Collection<String> commandLine = getCommandLineOptions();
		if (commandLine == null) { return null; }
		
		Object[] commandLineArray = commandLine.toArray();

		// Matches anywhere in the option, not just at its start, and returns the first hit in list
		// order; for example "Xmx" finds "-Xmx512m".
		for (int i = 0; i < commandLine.size(); i++) {
			String commandLineString = commandLineArray[i].toString();
			
			if (commandLineString.contains(applicableStart)) {
				return commandLineString;
			}
		}
		
		return arg;
	}
	
	
	/**
	 * Realtime or not - crucially it depends on this property being present at all in the environment
	 * page.
	 * @return if the property is present or not
	 */
	private boolean isVMRealtime(){
		// Stored in the field so that isVMSoftRealtime and isVMHardRealtime can compare the value
		// after this call.
		realtime = getSystemProperty("com.ibm.jvm.realtime");  //$NON-NLS-1$
		if(realtime != null){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isVMSoftRealtime(){
		// Soft and hard are told apart only by an exact, case-sensitive match of the property
		// value.
		if(isVMRealtime() && realtime != null && realtime.equals("soft")){ //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isVMHardRealtime(){
		if(isVMRealtime() && realtime != null && realtime.equals("hard")){ //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
}
