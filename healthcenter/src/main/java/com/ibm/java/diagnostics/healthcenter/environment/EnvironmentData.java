/*
 * Declares what other code can ask of the environment subsystem's data: its system properties as a
 * table, the process id, command-line options, agent version, realtime flags and a VMLevelChecker,
 * plus lookups of the root and other data nodes.
 */
package com.ibm.java.diagnostics.healthcenter.environment;
import java.util.List;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;

import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;

public interface EnvironmentData extends SubsystemDataBuilder {

	public DataBuilder findRootData();

	public VMLevelChecker getVMLevelChecker();

	public TableData getSystemProperties();

	public boolean isVMOlderThan(int criterion);

	public String getAgentVersion();

	public int getPid();

	public List<String> getCommandLineOptions();

	public boolean isVMSoftRealtime();

	public boolean isVMHardRealtime();

	public DataBuilder getData(String nodeId);
}
