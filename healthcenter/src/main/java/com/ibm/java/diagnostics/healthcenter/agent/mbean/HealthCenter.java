package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.MonitoringDataProvider;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides the MBean interface for accessing remote Health Center data
 * 
 *
 */
public class HealthCenter implements HealthCenterMBean {
	static final String DEBUG_PROPERTY = "com.ibm.java.diagnostics.healthcenter.agent.debug"; //$NON-NLS-1$ 
	public static final int UNLIMITED_MAXSEND = -1;
	/**
	 * Debug output is on when this property is set to any value, including empty; it is read once
	 * when the class loads.
	 */
	public static final boolean isDebug = System.getProperty(DEBUG_PROPERTY) != null;

	/* Session tracking variables */
	private int currentSession = -1;

	/**
	 * Session numbers below this are rejected as invalid arguments, not as a stale client.
	 */
	private static final int MIN_SESSION_NUMBER = 0;

	/* List of data providers */
	private final List<DataProvider> dataProviders;
	private final int _processId;
	private static final int DEFAULT_CLIENT_TIMEOUT = 600000; // ten minutes
	private int clientTimeout = DEFAULT_CLIENT_TIMEOUT;
	/**
	 * Epoch milliseconds of the last client contact. Set by startSession and by every session
	 * check that passes.
	 */
	private long lastConnectTime = 0;
	private HealthCenterOptionHandler handler;
	private AgentInfo agentInfo;

	public static native void isLoaded();

	public static native String[] getProviders();

	public static native boolean isTraceSubscriberAvailable();

	/**
	 * Construct HealthCenter object and add the known data providers
	 */

	public HealthCenter(int processId, HealthCenterOptionHandler handler) {
		this.handler = handler;
		_processId = processId;

		dataProviders = new ArrayList<DataProvider>();
		agentInfo = new AgentInfo();
		// The list must exist before this call because registration appends to it. getProviders is
		// native, so the agent library has to be loaded first.
		registerDataProviders(handler);

	}

	/**
	 * An out-of-range index does not throw. It returns the formatted message, encoded in the
	 * platform default charset.
	 */
	public byte[] getJMXData(int dataProviderIndex, int session) throws HealthCenterClientConnectedException {
		checkValidSession(session);
		if (dataProviderIndex >= 0 && dataProviderIndex < dataProviders.size()) {
			DataProvider provider = dataProviders.get(dataProviderIndex);

			try {
				return provider.getJMXData();
			} catch (UnsatisfiedLinkError uLE) {
				return provider.getJMXData();
			}
				
			
		}

		String message = MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"), dataProviderIndex); //$NON-NLS-1$
		return message.getBytes();
	}

	@Override
	public void resetJMXData(int dataProviderIndex, int session) throws HealthCenterClientConnectedException {
		checkValidSession(session);
		if (dataProviderIndex >= 0 && dataProviderIndex < dataProviders.size()) {
			DataProvider provider = dataProviders.get(dataProviderIndex);
			provider.resetData();
		} else {

			System.out.println(MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"), dataProviderIndex)); //$NON-NLS-1$

		}
	}
	
	/**
	 * Unlike the other provider calls, this does not check the session, so it works before any
	 * session has started.
	 */
	public void resetForHeadless(int dataProviderIndex, int session) {
		if (dataProviderIndex >= 0 && dataProviderIndex < dataProviders.size()) {
			DataProvider provider = dataProviders.get(dataProviderIndex);
			provider.headlessFileInitialise();
		} else {

			System.out.println(MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"), dataProviderIndex)); //$NON-NLS-1$

		}
	}

	/**
	 * Add known data providers
	 */
	
	private void registerDataProviders(HealthCenterOptionHandler handler) {

		// The order of the native names sets the provider indices that clients pass to getJMXData,
		// modify and the reset calls.
		String[] sources = getProviders();

		for (int i = 0; i < sources.length; i++) {
			addDataProvider(new MonitoringDataProvider(sources[i]));
		}
	}

	/**
	 * Add data provider object to array and log addition (in debug mode only)
	 * 
	 * @param dataProvider
	 *            the data provider to add
	 */
	
	private void addDataProvider(DataProvider dataProvider) {
		dataProviders.add(dataProvider);
		if (isDebug) {
			// Position is the size after the add, so the first provider is logged as 1.
			System.out.println(MessageFormat.format("Added value {0} to position {1}  in _sources array", //$NON-NLS-1$
					dataProvider, dataProviders.size()));
		}
	}

	/**
	 * Returns the details for installed data providers
	 * 
	 * @return a List of Map objects, one per data provider
	 * @see HealthCenterMBean#getLiveSourceDetails()
	 */
	
	public List<Map<String, String>> getLiveSourceDetails() {
		List<Map<String, String>> liveSourceDetails = new ArrayList<Map<String, String>>();
		for (Iterator<DataProvider> it = dataProviders.iterator(); it.hasNext();) {
			DataProvider dataProvider = it.next();
			liveSourceDetails.add(dataProvider.getLiveSourceDetails());
		}

		return liveSourceDetails;
	}

	/**
	 * Starts a new session and returns the new session number
	 * 
	 * @return the new session number
	 */
	
	synchronized public int startSession() {
		// Only OFF is raised to FULL; any other collection level is left as it is.
		if (handler.getDataCollectionLevel() == DataCollectionLevel.OFF) {
			handler.setDataCollectionLevel(DataCollectionLevel.FULL);
		}
		
		for (Iterator<DataProvider> it = dataProviders.iterator(); it.hasNext();) {
			DataProvider dataProvider = it.next();
			
			dataProvider.startSession();
			boolean dataAvailable = dataProvider.isDataSupported();
			if (!dataAvailable) {

				if (isDebug) {
					System.out.println(MessageFormat.format("Removing value {0} from position {1} in dataProviders list", //$NON-NLS-1$
							dataProvider, dataProviders.indexOf(dataProvider)));
				}
				// Removing an unsupported provider shifts every later provider down one index. An
				// index from before this session can then name a different provider.
				it.remove();
			}
		}
		

		// The counter stops at Integer.MAX_VALUE instead of wrapping. From then on, every call
		// returns the same number and lastConnectTime is not refreshed. The first call moves -1 to
		// 0.
		if (currentSession < Integer.MAX_VALUE) {
			currentSession++;
			lastConnectTime = System.currentTimeMillis();
		}

		return currentSession;
	}

	/**
	 * Checks that the passed in session matches the current session. An exception
	 * is thrown if the session does not match the current session
	 * 
	 * @param session
	 *            the session identifier
	 * @throws HealthCenterClientConnectedException
	 *             if the given session is invalid
	 */
	private void checkValidSession(int session) throws HealthCenterClientConnectedException {
		if (isDebug) {
			String template = Messages.getString("HealthCenter.checking.session"); //$NON-NLS-1$

			System.out.println(MessageFormat.format(template, session, currentSession));
		}

		// A number that was never issued (negative, or above current) is a caller error. An older
		// issued number means a newer client has started a session.
		if (session > currentSession || session < MIN_SESSION_NUMBER) {
			String message = Messages.getString("HealthCenter.invalid.session.identifier"); //$NON-NLS-1$
			throw new IllegalArgumentException(message);
		}

		if (session != currentSession) {
			String message = Messages.getString("HealthCenter.invalid.session.error.message"); //$NON-NLS-1$
			throw new HealthCenterClientConnectedException(message);
		}
		// update time
		lastConnectTime = System.currentTimeMillis();

	}

	/**
	 * @return true if a client was connected within the timeout period or false if
	 *         no client was connected
	 */
	public boolean isClientsConnected() {
		boolean isConnected = false;
		// Before the first session, currentSession is -1 and no client counts as connected.
		if (currentSession >= 0) {
			long interval = System.currentTimeMillis() - lastConnectTime;
			// With the default, a client counts as connected if its last contact was under 600000
			// ms (ten minutes) ago.
			isConnected = (interval < clientTimeout);
		}
		return isConnected;

	}

	public void setClientTimeout(int time) {
		// The value is in milliseconds and is not checked; zero or a negative value makes
		// isClientsConnected always false.
		clientTimeout = time;
	}

	@Override
	public void modify(int source, int session, String command, String... params)
			throws HealthCenterClientConnectedException, ProviderModificationException {
		checkValidSession(session);
		// An out-of-range source is ignored without any message.
		if (source >= 0 && source < dataProviders.size()) {
			DataProvider provider = dataProviders.get(source);

			provider.modify(command, params);

		}
	}
	
	public void restartProvider(int dataProviderIndex, int session) throws HealthCenterClientConnectedException {
		checkValidSession(session);
		if (dataProviderIndex >= 0 && dataProviderIndex < dataProviders.size()) {
			DataProvider provider = dataProviders.get(dataProviderIndex);
			provider.restartProvider();
		} else {

			System.out.println(MessageFormat.format(Messages.getString("HealthCenter.no.jmx.source"), dataProviderIndex)); //$NON-NLS-1$

		}
	}
	
	public boolean isHardRealtimeVM() {
		if (System.getProperty("com.ibm.jvm.realtime") != null) {
			return System.getProperty("com.ibm.jvm.realtime").contains("hard");
		}
		return false;
	}
	
	public boolean isSoftRealtimeVM() {
		if (System.getProperty("com.ibm.jvm.realtime") != null) {
			return System.getProperty("com.ibm.jvm.realtime").contains("soft");
		}
		return false;
	}
	
	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

}
