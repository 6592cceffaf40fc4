package com.ibm.java.diagnostics.healthcenter.impl.marshalling.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.JMXConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.locking.LockingData;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingData;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Concrete type of JVM data. Contains information about an individual JVM keyed by label name (see {@link JVMLabels})
 * <p> Data retrieval logic is best placed in this extended class as the map of objects we store are un-typed
 * 
 */
public class JVMDataImpl extends RootDataImpl implements JVMData {
	
	private static final Logger TRACE = LogFactory.getTrace(JVMDataImpl.class);
	private boolean isHardRealtimeCacheValue = false;
	private boolean isSoftRealtimeCacheValue = false;
	
	// Indicates whether the two Realtime values have been determined and cached.
	private boolean realtimeDataAvailable = false;
	
	private VMLevelChecker vmLevelChecker = null;

	//Environment constants
	private static final String ENV_JRE_INFO = "Java runtime environment";
	private static final String ENV_VM_NAME = "Name";
	
	public JVMDataImpl(String label) {
		super(label);
	}

	/**
	 * @return a data object which provides information about the Garbage Collection data provided by this source, 
	 * if it is available.
	 */		
	public GCData getGCData(){
		Data d = getData(JVMLabels.GARBAGE_COLLECTION);
		if (d instanceof GCData){
			return (GCData)d;
		}
		else if (d != null){
			handleWrongClass(d, GCData.class);
		}
		return null;
	}
	
	/**
	 * @return a data object which provides information about the Locking data provided by this source, 
	 * if it is available.
	 */		
	public LockingData getLockingData(){
		Data d = getData(JVMLabels.LOCKING);
		if (d instanceof LockingData){
			return (LockingData)d;
		}
		else if (d != null){
			handleWrongClass(d, LockingData.class);
		}

		return null;
	}
	
	/**
	 * @return a data object which provides information about the Profiling data provided by this source, 
	 * if it is available.
	 */		
	public ProfilingData getProfilingData(){
		Data d = getData(JVMLabels.PROFILING);
		if (d instanceof ProfilingData){
			return (ProfilingData)d;
		}
		else if (d != null){
			handleWrongClass(d, ProfilingData.class);
		}	

		return null;
	}
	
	/**
	 * @return Data containing details of what parts of this JVM can be connected to.
	 */
	public ConnectionData getConnectionData() {
		Data d = getData(JVMLabels.CONNECTION);
		if (d instanceof ConnectionData){
			return (ConnectionData)d;
		}
		else if (d != null) {
			handleWrongClass(d, ConnectionData.class);
		}

		return null;
	}

	public EnvironmentData getEnvironmentData(){
		Data d = getData(JVMLabels.ENVIRONMENT);
		if (d instanceof EnvironmentData){
			return (EnvironmentData)d;
		}
		else if (d != null) {
			handleWrongClass(d, EnvironmentData.class);
		}

		return null;
	}
	
	/**
	 * Only traces at finer level. The caller still returns null, so an entry of the wrong type
	 * looks the same as a missing one.
	 */
	private void handleWrongClass(Data d, Class clazz) {
		String messageTemplate = Messages.getString("JVMDataImpl.wrong.class"); //$NON-NLS-1$
		String message = MessageFormat.format(messageTemplate, clazz.getSimpleName(), d.getClass());
		
		TRACE.finer(message);
	}
	
	/**
	 * @return Long indicating the PID of the connected JVM or 0 if it could not be determined.
	 */
	public long getPid() {
		EnvironmentData d = getEnvironmentData();
		if (null != d) {
			return d.getPid();
		}
		
		// 0 means no environment data is stored yet.
		return 0L;
	}
	
	/**
	 * Returns true if this is a hard or soft realtime VM.
	 * 
	 * @see #isHardRealtimeVM()
	 * @see #isSoftRealtimeVM()
	 */
	public boolean isRealtimeVM() {
		// Whichever check settles first caches both flags, so the second call usually just reads
		// the cache.
		if(isHardRealtimeVM() || isSoftRealtimeVM()) {
			return true;
		}
		return false;
	}
	
	public boolean isRealtimeVM(String fullversion) {
		// A version string that marks soft realtime falls through in the hard check, then settles
		// the soft check.
		if(isHardRealtimeVM(fullversion) || isSoftRealtimeVM(fullversion)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if this source is known to be hard realtime. A value of false does not indicate that source is not hardrealtime,
	 * only that this is uncertain. 
	 * 
	 * @see #isHardRealtimeVM(String)
	 */		
	public boolean isHardRealtimeVM() {
		return isHardRealtimeVM(null);
	}
	
	/**
	 * @return true if the realtime status has been determined and cached.
	 */
	public boolean enoughDataToDetermineRealtime() {
		return realtimeDataAvailable;
	}
	
	/**
	 * Uses full version information to determine Hard Realtime state.
	 * Otherwise queries the agent connection, and then the environment data.
	 * If none of these is possible returns false.
	 * 
	 * @param fullversion
	 */
	public boolean isHardRealtimeVM(String fullversion) {
		
		// Once cached, the fullversion argument is ignored until resetCacheValues is called.
		if(realtimeDataAvailable) {
			return isHardRealtimeCacheValue;
		}
		
		// Use fullversion string if available.
		if(fullversion != null) {
			// The checker field is replaced on every call that gets a version string.
			vmLevelChecker = new VMLevelChecker(fullversion);
			
			// The version string only settles the answer when it shows hard realtime. A
			// non-realtime or soft realtime string is never cached and falls through to the agent
			// and environment checks.
			if(vmLevelChecker.isVMRealtime() && !vmLevelChecker.isVMSoftRealtime()) {
				isHardRealtimeCacheValue = true;
				isSoftRealtimeCacheValue = false;
				realtimeDataAvailable = true;
				
				return isHardRealtimeCacheValue;
			}
		}

		// Try and connect to the agent connection.  
		ConnectionData connection = getConnectionData();
		if(connection != null) {
			if(connection instanceof JMXConnectionDataImpl) {
				JMXConnectionDataImpl conData = (JMXConnectionDataImpl)connection;
				
				try {
					// Both flags are read from the agent so a later soft realtime query is
					// answered from the cache.
					isHardRealtimeCacheValue = conData.getAgentConnection().getProxy().isHardRealtimeVM();
					isSoftRealtimeCacheValue = conData.getAgentConnection().getProxy().isSoftRealtimeVM();
					realtimeDataAvailable = true;
					return isHardRealtimeCacheValue;
				} catch(UndeclaredThrowableException e) {
					// This is okay - we will try and read the RT status from the environment data
				}
			}
		}

		// Try and determine the RT status from the environment data. 
		EnvironmentData environmentData = getEnvironmentData(); 
		if(environmentData != null) {
			isHardRealtimeCacheValue = environmentData.isVMHardRealtime();
			isSoftRealtimeCacheValue = environmentData.isVMSoftRealtime();
			realtimeDataAvailable = true;
		}
		
		// With no version match, agent or environment data, this returns the current flag without
		// marking it cached, so the next call tries again.
		return isHardRealtimeCacheValue;
	}

	/**
	 * Returns true if this source is known to be soft realtime. A value of false does not indicate that source is not softrealtime,
	 * only that this is uncertain. 
	 * 
	 * @see #isSoftRealtimeVM(String)
	 */
	public boolean isSoftRealtimeVM() {
		return isSoftRealtimeVM(null);
	}
	/**
	 * Uses full version information to determine Soft Realtime state.		
	 * Otherwise queries the agent connection, and then the environment data.
	 * If none of these is possible returns false.
	 * 
	 * @param fullversion
	 */
	public boolean isSoftRealtimeVM(String fullversion)	{
		if(realtimeDataAvailable) {
			return isSoftRealtimeCacheValue;
		}
		
		// Use fullversion string if available.
		if(fullversion != null) {
			vmLevelChecker = new VMLevelChecker(fullversion);

			// Mirror of the hard check: only a soft realtime version string settles the answer
			// here.
			if(vmLevelChecker.isVMRealtime() && vmLevelChecker.isVMSoftRealtime()) {
				isHardRealtimeCacheValue = false;
				isSoftRealtimeCacheValue = true;
				realtimeDataAvailable = true;
				
				return isSoftRealtimeCacheValue;
			}
		}
		
		// Try and connect to the agent connection in case it is present.
		ConnectionData connection = getConnectionData();
		if(connection != null) {
			if(connection instanceof JMXConnectionDataImpl) {
				JMXConnectionDataImpl conData = (JMXConnectionDataImpl)connection;
				
				try {
					isHardRealtimeCacheValue = conData.getAgentConnection().getProxy().isHardRealtimeVM();
					isSoftRealtimeCacheValue = conData.getAgentConnection().getProxy().isSoftRealtimeVM();
					realtimeDataAvailable = true;
					return isSoftRealtimeCacheValue;
				} catch(UndeclaredThrowableException e) {
					// This is okay - we will try and read the RT status from the environment data
				}
			}
		}
		
		// Try and determine the RT status from the environment data. 
		EnvironmentData environmentData = getEnvironmentData();
		if(environmentData != null) {
			if(environmentData instanceof EnvironmentData) {
				isSoftRealtimeCacheValue = environmentData.isVMSoftRealtime();
				isHardRealtimeCacheValue = environmentData.isVMHardRealtime();
				realtimeDataAvailable = true;
			}
		}
		return isSoftRealtimeCacheValue;
	}
	
	/**
	 * Forces the next invocation of the realtime access methods to check the underlying environment data
	 * or the agent connection.
	 */
	public void resetCacheValues() {
		// Clearing the flags as well as the marker makes a call that finds no data return false.
		isHardRealtimeCacheValue = false;
		isSoftRealtimeCacheValue = false; 
		realtimeDataAvailable = false;
	}

	
	/**
	 * Determines whether a VM is java based by checking the environment data for a j9 or java based VM name. 
	 * 
	 * @return boolean true if the VM is running java or j9. 
	 */
	public boolean isJavaVM(){
	
		EnvironmentData environmentData = getEnvironmentData(); 
		if(environmentData != null){
			
			// Looks up the row "Name" in the "Java runtime environment" table and reads column 1.
			// The match ignores case, e.g. "J9 VM" becomes "j9 vm" and matches "j9".
			TableData envTable = (TableData) environmentData.getData(ENV_JRE_INFO);
		
			if(envTable != null){
				
				TableDataRow vmNameRow = envTable.get(ENV_VM_NAME);
				
				if(vmNameRow != null){
					String vmName = (String) vmNameRow.get(1);
					vmName = vmName.toLowerCase();
					if(vmName.contains("java") || vmName.contains("j9")){
						return true;
					}
				}
			}			
		}
		return false;
	}
}
