/*
 * Serves as the root of one JVM's data tree: it hands out the GC, locking, profiling, connection
 * and environment children by label, and decides whether the JVM is hard or soft real time. A
 * typed getter returns a child only if it has the expected type; a wrong type is logged and
 * treated like an absent child. Real-time answers come from a level string, then a JMX agent, then
 * environment data. The first conclusive result is cached until resetCacheValues clears it.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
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
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingData;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class JVMDataImpl extends RootDataImpl implements JVMData{

	private static final Logger TRACE = LogFactory.getTrace(JVMDataImpl.class);

	/**
	 * These cached answers are meaningful only while realtimeDataAvailable is true.
	 */
	private boolean isHardRealtimeCacheValue = false;
	private boolean isSoftRealtimeCacheValue = false;
	/**
	 * Once this is true, every real-time query returns the cache and ignores its level string
	 * argument.
	 */
	private boolean realtimeDataAvailable = false;
	
	private VMLevelChecker vmLevelChecker = null;

	public JVMDataImpl(String name) {
		super(name);
	}

	/**
	 * Each of the five getters repeats this lookup, type check and null fallback for its own label
	 * and type.
	 */
	public GCData getGCData() {
		DataBuilder gcdata = this.getData(JVMLabels.GARBAGE_COLLECTION);
		if(gcdata instanceof GCData) {
			return (GCData)gcdata;
		} else if (gcdata != null) {
			handleWrongClass(gcdata, GCData.class);
		}
		return null;
	}
	public LockingData getLockingData() {
		DataBuilder lockdata = this.getData(JVMLabels.LOCKING);
		if(lockdata instanceof LockingData) {
			return (LockingData)lockdata;
		}
		else if(lockdata != null) {
			handleWrongClass(lockdata, LockingData.class);
		}
		return null;
	}
	public ProfilingData getProfilingData() {
		DataBuilder profdata = this.getData(JVMLabels.PROFILING);
		if (profdata instanceof ProfilingData) {
			return (ProfilingData)profdata;
		} else if(profdata != null) {
			handleWrongClass(profdata, ProfilingData.class);
		}
		return null;
	}
	public ConnectionData getConnectionData() {
		DataBuilder conndata = this.getData(JVMLabels.CONNECTION);
		if(conndata instanceof ConnectionData) {
			return (ConnectionData)conndata;
		}
		else if(conndata != null) {
			handleWrongClass(conndata, ConnectionData.class);
		}
		return null;
	}
	public EnvironmentData getEnvironmentData() {
		DataBuilder envdata = this.getData(JVMLabels.ENVIRONMENT);
		if(envdata instanceof EnvironmentData) {
			return (EnvironmentData)envdata;
		}
		else if(envdata != null) {
			handleWrongClass(envdata, EnvironmentData.class);
		}
		return null;
	}
	
	/**
	 * Only traces the mismatch, so a wrong-typed child looks the same to callers as a missing one.
	 */
	private void handleWrongClass(Data actual, Class<?> expected) {
		String message = MessageFormat.format(Messages.getString("JVMDataImpl.wrong.class"), new Object[] {expected.getSimpleName(), actual.getClass()});
		TRACE.fine(message);
	}
	/**
	 * Returns 0 when the environment child is missing or has the wrong type.
	 */
	public long getPid() {
		EnvironmentData envDate = this.getEnvironmentData();
		if (envDate != null) {
			return envDate.getPid();
		}
		return 0;
	}
	
	/*
	 * Check if we are running on a Real Time JVM.
	 * 
	 * Works as long as connection data contains an agent connection or the environment data tells us.
	 */
	public boolean isRealtimeVM() {
		return isHardRealtimeVM() || isSoftRealtimeVM();
	}
	
	/**
	 * The hard check runs first and may fill the cache from the agent or the environment data. The
	 * soft check then answers from that cache.
	 */
	public boolean isRealtimeVM(String levelString) {
		return isHardRealtimeVM(levelString) || isSoftRealtimeVM(levelString);
	}
	
	/*
	 * Check if we are running a *hard* real time JVM.
	 * 
	 * Works as long as connection data contains an agent connection or the environment data tells us.
	 */
	public boolean isHardRealtimeVM() {
		return isHardRealtimeVM(null);
	}
	
	/**
	 * False until some query has cached an answer, and false again after resetCacheValues.
	 */
	public boolean enoughDataToDetermineRealtime() {
		return realtimeDataAvailable;
	}

	/**
	 * A level string settles the answer only when it marks the JVM as real time and not soft. A
	 * soft-real-time string, for example, falls through to the agent and environment sources. If
	 * none of them decides, the current cache is returned without marking the data available, so
	 * the next call tries again.
	 */
	public boolean isHardRealtimeVM(String levelString) {
		// Trust previous answers.
		if (realtimeDataAvailable) {
			return isHardRealtimeCacheValue;
		}
		
		// If levelString is supplied, use it preferentially
		if (levelString != null) {
			vmLevelChecker = new VMLevelChecker(levelString);
			if (vmLevelChecker.isVMRealtime() && (!vmLevelChecker.isVMSoftRealtime())) {
				isHardRealtimeCacheValue = true;
				isSoftRealtimeCacheValue = false;
				realtimeDataAvailable = true;
				return isHardRealtimeCacheValue;
			}
		}
		
		//If there is a JMX connection, ask the agent.
		ConnectionData conData = getConnectionData();
		if (conData != null && conData instanceof JMXConnectionDataImpl) {
			JMXConnectionDataImpl jmxConData = (JMXConnectionDataImpl)conData;
			try {
				// Both flags are cached together, so a later soft query is answered without asking
				// the agent again.
				isHardRealtimeCacheValue = jmxConData.getAgentConnection().getProxy().isHardRealtimeVM();
				isSoftRealtimeCacheValue = jmxConData.getAgentConnection().getProxy().isSoftRealtimeVM();
				realtimeDataAvailable = true;
				return isHardRealtimeCacheValue;
			} catch (UndeclaredThrowableException e) {
				/* The agent could not be reached over the JMX connection, so
				 * fall back to the environment data. */
			}
		}
		
		// Environment data is the last source. Without it, nothing is cached and the existing
		// value is returned, which is false after construction or reset.
		EnvironmentData envData = getEnvironmentData();
		if (envData != null) {
			isHardRealtimeCacheValue = envData.isVMHardRealtime();
			isSoftRealtimeCacheValue = envData.isVMSoftRealtime();
			realtimeDataAvailable = true;
		}
		return isHardRealtimeCacheValue;
	}
	
	
	public boolean isSoftRealtimeVM() {
		return isSoftRealtimeVM(null);
	}
	
	/**
	 * Mirrors isHardRealtimeVM, except that the level string settles the answer only when it marks
	 * the JVM as soft real time.
	 */
	public boolean isSoftRealtimeVM(String levelString) {
		// Trust previous answers.
		if (realtimeDataAvailable) {
			return isSoftRealtimeCacheValue;
		}
		
		if (levelString != null) {
			vmLevelChecker = new VMLevelChecker(levelString);
			if (vmLevelChecker.isVMRealtime() && vmLevelChecker.isVMSoftRealtime()) {
				isHardRealtimeCacheValue = false;
				isSoftRealtimeCacheValue = true;
				realtimeDataAvailable = true;
				return isSoftRealtimeCacheValue;
			}
		}
		
		//If there is a JMX connection, ask the agent.
		ConnectionData conData = getConnectionData();
		if (conData != null && conData instanceof JMXConnectionDataImpl) {
			JMXConnectionDataImpl jmxConData = (JMXConnectionDataImpl)conData;
			try {
				isHardRealtimeCacheValue = jmxConData.getAgentConnection().getProxy().isHardRealtimeVM();
				isSoftRealtimeCacheValue = jmxConData.getAgentConnection().getProxy().isSoftRealtimeVM();
				realtimeDataAvailable = true;
				return isSoftRealtimeCacheValue;
			} catch (UndeclaredThrowableException e) {
				/* The agent could not be reached over the JMX connection, so
				 * fall back to the environment data. */
			}
		}
		
		EnvironmentData envData = getEnvironmentData();
		if (envData != null && envData instanceof EnvironmentData) {
			// Fall back to what the environment data reports.
			EnvironmentData specificEnvData = (EnvironmentData) envData;
			isSoftRealtimeCacheValue = specificEnvData.isVMSoftRealtime();
			isHardRealtimeCacheValue = specificEnvData.isVMHardRealtime();
			realtimeDataAvailable = true;
		}
		return isSoftRealtimeCacheValue;
	}


	/**
	 * Clearing the flag makes the next query resolve again from the level string, the agent or the
	 * environment data.
	 */
	public void resetCacheValues() {
		this.isHardRealtimeCacheValue = false; 
		this.isSoftRealtimeCacheValue = false;
		this.realtimeDataAvailable = false;
	}
}
