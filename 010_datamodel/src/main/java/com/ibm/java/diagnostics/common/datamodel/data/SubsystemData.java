package com.ibm.java.diagnostics.common.datamodel.data;
import com.ibm.java.diagnostics.healthcenter.locking.LockingTableData;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import java.util.List;
import java.util.Collection;

public interface SubsystemData extends StringData {

	public String getPerspectiveID();

	public Collection<ControlledData> getControllableData();

	public int getPid();

	public List<String> getCommandLineOptions();

	public String getAgentVersion();

	public TableData getSystemProperties();

	public boolean isVMOlderThan(int criterion);

	public VMLevelChecker getVMLevelChecker();

	public boolean isVMSoftRealtime();

	public boolean isVMHardRealtime();

	public LockingTableData getLockingTable();

	public Recommendations getRecommendations();
}
