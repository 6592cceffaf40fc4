/*
 * Supplies memory counter snapshots from native code as UTF-8 text blocks for the agent.
 * getJMXData emits a block only while the memory_subsystem capability is enabled in
 * MemoryDataProvider's static enablement manager, not in the instance manager that modify switches
 * and getLiveSourceDetails reports. The instance manager starts at the handler's collection level,
 * and startSession raises it to FULL while the provider is inactive.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.memory;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class MemoryCounterDataProvider implements DataProvider, DataProviderConstants {

	protected final HealthCenterOptionHandler handler;
	private EnablementManager enablementManager;
	/**
	 * True once the constructor sees a level above OFF, or once startSession finds the shared
	 * memory capability enabled; after that startSession does nothing.
	 */
	private boolean dataProviderActive = false;

	private static final String VERSION = "1.0";
	private static String PARSERTIME = "5";     // interval in seconds that parser will run at by default
	
	private Logger logger = AgentLogFactory.setUpLogging(this.getClass());
	
	// EnablementManager will check for the enablement/disablement of these capabilities
	public static final String CAPABILITY_MEMORY_SUBSYSTEM = "memory_subsystem";
	
	private static final String NEW_LINE = "\n";
	
	private native String getMemoryCounters();

	private native static boolean isSupported();
	
	public MemoryCounterDataProvider(HealthCenterOptionHandler handler) {
		super();
		this.handler = handler;
		DataCollectionLevel level = handler.getDataCollectionLevel();
		
		enablementManager = new EnablementManager("MemoryCountersSource", handler.getDataCollectionLevel());
		
		// At level OFF the provider starts inactive, so the first startSession will switch its
		// manager to FULL.
		if (level.ordinal()>DataCollectionLevel.OFF.ordinal()) {
			dataProviderActive = true;
		}
	}
	
	public byte[] getJMXData() {
		if (HealthCenter.isDebug == true) {
			System.out.println("returning getMemoryCounters");
		}
		String finalMemoryCounters;
		
		// Counters are only sent while the memory subsystem capability is enabled
		if (MemoryDataProvider.enablementManager.isEnabled(CAPABILITY_MEMORY_SUBSYSTEM)){
			Calendar now = Calendar.getInstance();
			// Epoch milliseconds, so one second past the epoch gives "time stamp=1000".
			String time = "time stamp=" + Long.toString(now.getTimeInMillis());
			String memoryCounters = getMemoryCounters();
			// Yields "smc\ntime stamp=N\n" followed by the native text and then "emc\n"; no
			// separator is inserted after the native text, so it sits directly before the closing
			// marker.
			finalMemoryCounters = "smc" + NEW_LINE + time + NEW_LINE + memoryCounters + "emc" + NEW_LINE;
		} else {
			finalMemoryCounters = "";
		}
		
		try {
			// UTF8 names the UTF-8 charset; if the runtime rejects it, the platform default
			// encoding is used.
			return finalMemoryCounters.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			return finalMemoryCounters.getBytes();
		}
	}

	
	public Map<String, String> getLiveSourceDetails() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "MemoryCountersSource");
		map.put("version", VERSION);
		map.put("state", enablementManager.getEnablementString());
		map.put("suggested_update_frequency", PARSERTIME);
		map.put("max_bytes_to_send", Integer.toString(-1));
		return map;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider#isDataSupported()
	 */
	public boolean isDataSupported() {
		boolean isSupported = false;
		try {
			// An unlinked native method raises UnsatisfiedLinkError, which is logged at fine level
			// and reported as unsupported.
			isSupported = isSupported();
		} catch (UnsatisfiedLinkError e) {
			logger.fine(e.toString());
		}
		return isSupported;
	}

	public void modify(String command, String... params) throws ProviderModificationException {
		// Null params, or a command other than on or off in any letter case, return with no change
		// and no exception; each param names a capability to switch.
		if (params != null) {
			if (command.toLowerCase().equals("on")) {
				for (String param : params) {
					enablementManager.enable(param);
				}
				return;
			} else if (command.toLowerCase().equals("off")) {
				for (String param : params) {
					enablementManager.disable(param);
				}
				return;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider#resetData()
	 */
	public void resetData() {

	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider#restartProvider()
	 */
	public void restartProvider() {
		
	}
	
	public void startSession() {
		if ( dataProviderActive == false) {
			// The instance manager is raised to FULL even when the shared capability stays
			// disabled, which leaves the provider inactive, so later sessions repeat this step.
			enablementManager.setLevel(DataCollectionLevel.FULL);
			if (MemoryDataProvider.enablementManager.isEnabled(CAPABILITY_MEMORY_SUBSYSTEM)){
				dataProviderActive = true;
			} 
		}
	}

	public void headlessFileInitialise() {
		// Do nothing
	}
}
