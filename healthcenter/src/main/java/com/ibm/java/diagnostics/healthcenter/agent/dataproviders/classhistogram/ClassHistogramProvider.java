package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.classhistogram;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProviderConstants;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities.EnablementManager;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterOptionHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the Java side of the Java-native class histogram provider
 */
public class ClassHistogramProvider implements DataProvider, DataProviderConstants {
	/** The name of the capability */
	public static final String CAPABILITY_CLASSHISTOGRAM_SUBSYSTEM = "classhistogram_subsystem"; //$NON-NLS-1$
	/**
	 * Platform line separator, unlike the "\n" that EnablementManager uses.
	 */
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String REPORT_TIME_EYECATCHER = "reportTime,"; //$NON-NLS-1$
	private static final String HISTOGRAM_REPORT = "classhistogramreport,"; //$NON-NLS-1$
	private static final String REPORT_COMPLETE = "reportcomplete"; //$NON-NLS-1$
	private static String VERSION = "1.0"; //$NON-NLS-1$
	public static final String TAG = "ClassHistogramSource"; //$NON-NLS-1$
	/**
	 * Integer.MAX_VALUE is reported as the suggested update frequency.
	 */
	private static String PARSERTIME = Integer.toString(Integer.MAX_VALUE);	
	
	/** The Health Center option handler */
	protected final HealthCenterOptionHandler handler;
	
	/** Is data being collected? */
	private boolean dataProviderActive = false;
	/** Enablement information for this source */
	private EnablementManager enablementManager;

	private static Object nativeCallLock = new Object();
	
	/**
	 * Create the data listener objects
	 * @param handler - the Health Center option handler
	 */
	public ClassHistogramProvider(HealthCenterOptionHandler handler) {
		this.handler = handler;
		DataCollectionLevel level = handler.getDataCollectionLevel();
		
		enablementManager = new EnablementManager(TAG, handler.getDataCollectionLevel());
	
		// Any level above OFF activates the provider at construction.
		if (level.ordinal() > DataCollectionLevel.OFF.ordinal()) {
			providerInitialisation();
			dataProviderActive = true;
		}
	}
	
	/**
	 * Start the data collection session
	 */
	@Override
	public synchronized void startSession() {
		if (!dataProviderActive) {
			// Forces FULL level, which reloads the configuration from scratch, so a provider
			// created at OFF can still be switched on if its file enables the subsystem.
			enablementManager.setLevel(DataCollectionLevel.FULL);
			
			if (enablementManager.isEnabled(CAPABILITY_CLASSHISTOGRAM_SUBSYSTEM)) {
				providerInitialisation();
				dataProviderActive = true;
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDataSupported()
	{
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getLiveSourceDetails() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("name", TAG); //$NON-NLS-1$
		map.put("version", VERSION); //$NON-NLS-1$
		map.put("state", enablementManager.getEnablementString()); //$NON-NLS-1$
		map.put("suggested_update_frequency", PARSERTIME); //$NON-NLS-1$
		// -1 is passed as the byte limit to send.
		map.put("max_bytes_to_send", Integer.toString (-1) ); //$NON-NLS-1$
		return map;
	}
	
	/** 
	 * Get the class histogram from native code
	 * @return one class histogram report
	 */
	private native String getClassHistogram();
	
	/** 
	 * Place the eyecatcher and the timestamp on the report
	 * @return one class histogram report, ready to be sent to the FE
	 */
	private String getClassHistogramReport() {
		String chReport;
		
		if (enablementManager.isEnabled(CAPABILITY_CLASSHISTOGRAM_SUBSYSTEM)) {
			// A static lock, so native calls are serialised across all instances.
			synchronized (nativeCallLock) {
				chReport = getClassHistogram();
			}
		}
		else {
			// When disabled, the report carries just this marker instead of histogram data.
			chReport = REPORT_COMPLETE;
		}
		
		// Header line, e.g. "classhistogramreport,reportTime,1700000000000" plus a newline,
		// followed by the body.
		return HISTOGRAM_REPORT +
			REPORT_TIME_EYECATCHER +
			System.currentTimeMillis() +
			NEWLINE +
			chReport;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getJMXData() {
		if (HealthCenter.isDebug) {
			System.out.println("returning getClassHistogram");
		}
		try {
			return getClassHistogramReport().getBytes("UTF8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			// Fallback builds the report a second time, with a new timestamp and native call,
			// using the platform charset.
			return getClassHistogramReport().getBytes();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetData() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void modify(String command, String...params) {	
	}
	
	/** 
	 * Any initialisation specific to class histogram data is done here 
	 */
	private void providerInitialisation(){
		
	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void restartProvider() {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void headlessFileInitialise() {
		
	}
}
