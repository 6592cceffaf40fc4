/*
 * Holds a monitored JVM's environment data as a subsystem node and answers questions about it,
 * reading values such as the process id, agent version and system properties from child data
 * stored under EnvironmentLabels keys. Command-line and dump options are plain lists that are set
 * from outside and returned as given. System properties come from a two-column table whose second
 * column holds the value. The VM level checker and the realtime answers are both derived from
 * those properties.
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

public class EnvironmentDataImpl extends SubsystemDataImpl implements
		EnvironmentData {
	
	public static final String PERSPECTIVE_ID = "com.ibm.java.diagnostics.healthcenter.environment.perspective";
	
	private List<String> commandLineOptions;
	private VMLevelChecker checker;
	private List<String> dumpOptions;
	private String realtime = null;

	
	public EnvironmentDataImpl() {
		super(EnvironmentLabels.ENVIRONMENT_LABEL, PERSPECTIVE_ID);
	}
	
	@Override
	public int getPid() {
		int pid = 0;
		// If there is no PID entry, the result is 0. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		StringData pidData = (StringData) getData(EnvironmentLabels.PID);
		if (pidData != null) {
		    pid = Integer.valueOf(pidData.getValue());
		}
		return pid;
	}
	
	public void setCommandLineOptions(List<String> opts) {
		this.commandLineOptions = opts;
	}
	

	@Override
	public List<String> getCommandLineOptions() {
		return commandLineOptions;
	}

	public void setDumpOptions(List<String> dumps) {
		this.dumpOptions = dumps;
	}

	@Override
	public List<String> getDumpOptions() {
		return dumpOptions;
	}
	
	@Override
	public String getAgentVersion() {
		StringData agentVersion = (StringData) getData(EnvironmentLabels.AGENT_JAR_VERSION);
		if(agentVersion != null) {
			return agentVersion.getValue();
		}
		return Messages.getString("EnvironmentDataImpl.unknown.agent.version");
	}
	
	@Override
	public TableData getSystemProperties() {
		return (TableData) getData(EnvironmentLabels.SYSTEM_PROPERTIES);
	}
	
	@Override
	public boolean isVMOlderThan(int notOlderThanDate) {
		// With no java.fullversion property there is no checker, so the VM counts as older than
		// any date and this returns true.
		if (getVMLevelChecker() != null){
			return checker.isVMOlderThan(notOlderThanDate);
		}
		return true;
	}
	
	public VMLevelChecker getVMLevelChecker(){
		String fullVersion = getSystemProperty("java.fullversion");
		// The cached checker is rebuilt only when the full version string differs from the one it
		// was built from, so repeated calls reuse it.
		if (fullVersion != null && (null == checker || !checker.getFullVersion().equals(fullVersion))){
			checker = new VMLevelChecker(fullVersion);
		}
		return checker;
	}
	
    private String getSystemProperty(String propertyKey) {
        TableData tableData = getSystemProperties();
        String value = null;
        if (tableData != null) {
            TableDataRow ver = tableData.get(propertyKey);
            // Only rows of exactly two cells count, key then value; a row of any other shape gives
            // null.
            if (ver != null && ver.getRowData().length == 2) {
                value = (String) ver.getRowData()[1];
            }
        }
        return value;
    }
    
    public String getJavaParameter(String param){
    	String arg = null;
    	Collection<String> cmdLineOpts = getCommandLineOptions();
    	if (cmdLineOpts == null){
    		return null;
    	}

    	Object[] objs = cmdLineOpts.toArray();
    	for (int i = 0 ; i < cmdLineOpts.size(); i++){
    		String opt = objs[i].toString();
   			// Matching is by substring, so the first option that contains param is returned. For
   			// example, param "Xmx" matches "-Xmx512m".
   			if (opt.contains(param)){
   				return opt;
   			}
    	}
    	
    	return arg;
    }
    
    private boolean isVMRealtime(){
    	// Stores the property value in the realtime field as a side effect. The soft and hard
    	// realtime checks read that field straight after calling this method.
    	realtime = getSystemProperty("com.ibm.jvm.realtime");
    	if (realtime != null){
    		return true;
    	}
    	return false;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData#isVMSoftRealtime()
	 */
    @Override
    public boolean isVMSoftRealtime(){
    	if (isVMRealtime() && realtime != null && realtime.equals("soft")){
    		return true;
    	}
    	return false;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData#isVMHardRealtime()
	 */
    @Override
    public boolean isVMHardRealtime(){
    	if (isVMRealtime() && realtime != null && realtime.equals("hard")){
    		return true;
    	}
    	return false;
    }

}
