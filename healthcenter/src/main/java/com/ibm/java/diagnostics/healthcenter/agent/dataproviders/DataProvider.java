package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import java.util.Map;

/* Abstract interface for a data provider, to be used to communicate with the UI and perform necessary actions */
public interface DataProvider {

	/**
	 * Command words accepted by modify; TraceDataProvider compares them without regard to case.
	 */
	static final String ON = "on";
	static final String OFF = "off";
	static final String SET = "set";
	static final String REQUEST = "request";
	/**
	 * Parameters ending in this suffix name a whole group of tracepoints instead of a single one.
	 */
	static final String SUBSYSTEM = "subsystem";
	static final String DISABLED = "disabled";
	
	/* Is the data from this provider supported on this VM?
	 * Each provider has a different behaviour 
	 */
	boolean isDataSupported();
	
	/* Get details of the source of this mbean (i.e. file name) */
	Map<String, String> getLiveSourceDetails();
	
	/* Retrieve the next batch of JMX data from this dataprovider */
	byte[] getJMXData();
	
	/* 
	 * Clears any state held by this provider
	 */
	void resetData();
	
	/* Called at the initial start of a tracing session. */
	void startSession();

	/**
	 * This method is to be called to dynamically modify the configuration of the DataProvider.
	 * 
	 * @param command
	 *            "on", "off" or "set"
	 * @param parameters
	 *            Activators or triggers to turn on or off
	 */
	void modify(String command, String... parameters) throws ProviderModificationException;

	/* Clears collected data so that collection starts again. */
	void restartProvider();

	/* Called before each new headless output file is written. */
	void headlessFileInitialise();
	
}
