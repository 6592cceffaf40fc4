package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallingPreferenceInitalizer;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Stack;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Manages retrieving and saving user preferences.
 */
@SuppressWarnings("restriction")
public class NewConnectionPreferenceHelper extends PreferencesHelper {

	private static final String[]  STRING_TEMPLATE_ARRAY = new String[0] ; //$NON-NLS-1$
	private static final String LOCALHOST = "localhost"; //$NON-NLS-1$
	private static final String DO_SCAN_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classScan"; //$NON-NLS-1$
	private static final String HOSTNAME_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classHostname";
	private static final String HOSTNAME_PREFERENCE_NAME_MQTT = "NewConnectionPreferenceHelper.classMQTTHostname";
	private static final String FIRST_HOSTNAME_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classHostname0"; //$NON-NLS-1$
	private static final String PORT_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classPort"; //$NON-NLS-1$
	private static final String PORT_PREFERENCE_NAME_MQTT = "NewConnectionPreferenceHelper.classMQTTPort"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(NewConnectionPreferenceHelper.class);
	private static final String PORT_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.port";
	private static final String HOSTNAME_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.hostname";
	
	//Defines the maximum number of different hostnames that can be tracked
	private static final int MAXIMUM_HOST_LIST_SIZE = 10;
	
	/**
	 * Constructor
	 */
	public NewConnectionPreferenceHelper(){
		instantiatePreferences();
		initializeDefaultPreferences();
	}

	/**
	 * <p>Retrieves the port number, or 0 if there is no stored port. For the returned value to be useful, it should be 
	 * validated by the caller. This is to enable clearing bad input. If you don't wish to handle clearing bad input,
	 * the return value should be verified by ConnectionProperties.isPortValid, and only used if 
	 * (0 <= portReturned <= 65535).</p>
	 * <p>This will use the given system property, if defined, rather than the stored values.</p>
	 * @return int port
	 */
	public int getPort(ConnectionType type){
		// The system property overrides the stored port for both connection types. If it does not
		// parse, the stored port is used, with 0 when none is stored.
		String environmentPort = System.getProperty(PORT_SYSTEM_PROPERTY);
		int port = 0;
		String portPreferenceName;
		if(type.equals(ConnectionType.JMX)){
			portPreferenceName = PORT_PREFERENCE_NAME;
		}
		else{
			portPreferenceName = PORT_PREFERENCE_NAME_MQTT;
		}
		if(environmentPort != null){
			try{
			port =  Integer.parseInt(environmentPort);
			} catch(final NumberFormatException e){
				TRACE.warning(e.toString());
				port =  preferences.getInt(portPreferenceName, 0);
			}
		}
		else{
			port = preferences.getInt(portPreferenceName, 0);
		}
		return port;
	}

	/**
	 * Retrieves the hostname. For the returned value to be useful, it should be validated by the caller. 
	 * This is to enable clearing bad input. If you don't wish to handle clearing bad input, the return 
	 * value should be verified by ConnectionProperties.isHostValid.
	 * @return The last entered hostname.
	 */
	public String getHostName(ConnectionType type){
		// The system property overrides the stored hostname for both connection types. Otherwise
		// the most recently pushed host is returned; it is never null, because an empty list falls
		// back to the local host name.
		String environmentHost = System.getProperty(HOSTNAME_SYSTEM_PROPERTY);
		String hostname = null;
		if(environmentHost != null){
			hostname = environmentHost;
		}
		else{
			if(type.equals(ConnectionType.MQTT)){
				hostname = getHostStack(ConnectionType.MQTT).peek();
			}
			else{
				hostname = getHostStack(ConnectionType.JMX).peek();
			}
		}
		return hostname;
	}
	
	protected Preferences instantiatePreferences(){
		return MarshallingPreferenceInitalizer.getInstance().getPreferences();
	}

	
	/**
	 * Saves the hostname to the user preferences
	 * @param hostname
	 */
	public void setHostName(String hostname, ConnectionType type){
		// Most-recent-used ordering: an existing entry moves to the top. When the list grows past
		// 10, the oldest entry at index 0 is dropped. Keys are rewritten from index 0 upward;
		// because the list never shrinks here, no stale higher-index key remains.
		Stack<String> hostStack = getHostStack(type);
		if (hostStack.contains(hostname)) {
			hostStack.remove(hostname);
		}
		hostStack.push(hostname);
		if (hostStack.size() > MAXIMUM_HOST_LIST_SIZE) {
			hostStack.remove(0);
		}
		for (int i = 0; i < hostStack.size(); i++) {
			if(type.equals(ConnectionType.JMX)){
				preferences.put(HOSTNAME_PREFERENCE_NAME + i, hostStack.get(i));
			}
			else{
				preferences.put(HOSTNAME_PREFERENCE_NAME_MQTT + i, hostStack.get(i));
			}
		}


	}

	/**
	 * Saves the port number in the user preferences.
	 * @param port
	 */
	public void setPort(int port, ConnectionType type) {
		if(type.equals(ConnectionType.JMX)){
			preferences.putInt(PORT_PREFERENCE_NAME, port);
		}
		else{
			preferences.putInt(PORT_PREFERENCE_NAME_MQTT, port);
		}
	}

	/**
	 * Retrieves the last entered value of the doAutoScan checkbox from user preferences.
	 * @return
	 */
	public boolean getDoAutoScan() {
		return preferences.getBoolean(DO_SCAN_PREFERENCE_NAME, true);
	}
	
	/**
	 * Returns the most recently used hosts, from most to least recent
	 * @param type
	 * @return
	 */
	public String[] getRecentHosts( ConnectionType type) {
		Stack<String> hostStack = getHostStack(type);
		// The stack is built fresh on each call, so reversing it in place does not affect the
		// stored order. The result is ordered from most to least recent.
		Collections.reverse(hostStack);
		String[] recentHosts = hostStack.toArray(STRING_TEMPLATE_ARRAY);
		return recentHosts;
	}
	

	/**
	 * Saves user's selection for the doAutoScan checkbox
	 * @param doIt
	 */
	public void setDoAutoScan(boolean doIt) {
		preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, doIt);
	}

	/**
	 * Retrieves the stored host list from user preferences and returns it as a stack
	 * @param type the ConnectionType.
	 * @return
	 */
	private Stack<String> getHostStack(ConnectionType type) {
		Stack<String> hostStack = new Stack<String>();
		
		Object savedValue;
		// Keys are read from index 0 to 9; gaps are skipped and duplicates ignored. Index 0 holds
		// the oldest entry and the highest index the newest, so peek gives the most recent host.
		for (int i = 0; i < MAXIMUM_HOST_LIST_SIZE; i++) {
			if(type.equals(ConnectionType.MQTT)){
				savedValue = preferences.get(HOSTNAME_PREFERENCE_NAME_MQTT + i, null);
			}
			else{
				savedValue = preferences.get(HOSTNAME_PREFERENCE_NAME + i, null);
			}
			if (savedValue instanceof String) {
				if (!hostStack.contains((String) savedValue)) {
					hostStack.push((String) savedValue);
				}
			} else if (savedValue != null) {
				final String errorMessage = MessageFormat.format(Messages.getString("NewConnectionPreferenceHelper.corrupted.preferences"), savedValue);
				TRACE.warning(errorMessage);
			}
		}
		if (hostStack.isEmpty()) {
			hostStack = initialiseDefaultHostList();
		}

		return hostStack;
	}

	private static Stack<String> initialiseDefaultHostList() {
		Stack<String> hostStack = new Stack<String>();
		String localhost;
		try {
			localhost = InetAddress.getLocalHost().getHostName();
			hostStack.push(localhost);
		} catch (UnknownHostException e) {
			localhost = LOCALHOST;
			hostStack.push(localhost);
		}
		return hostStack;
	}
	
	/**
	 * Initialises the default port, hostname and scan preferences in the given
	 * preferences node, if no port is stored yet.
	 * @param preferences
	 */
	public static void initializeDefaults(Preferences preferences) {
		// A port of -1, meaning none stored, is the first-run marker. The defaults of port 1972,
		// the local host name and scanning enabled are written only once and never overwrite user
		// choices.
		if (preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1) {
			preferences.putInt(PORT_PREFERENCE_NAME, 1972);
			try {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e1) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, LOCALHOST);
			}
			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, true);
		}
	}
	
	

	@Override
	public void initializeDefaultPreferences() {
		String hostname;
		
		// Same first-run defaults as initializeDefaults, applied to this helper's own preferences
		// node.
		if (preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1) {
			preferences.putInt(PORT_PREFERENCE_NAME, 1972);
			try {
				hostname = InetAddress.getLocalHost().getHostName();
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, hostname);
			} catch (UnknownHostException e1) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, LOCALHOST);
			}
			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, true);
		}
	}

	public void clear(){
		try {
			preferences.clear();
		} catch (BackingStoreException e){
			//Do nothing, original exception can't be recovered anyway
			e.printStackTrace();
		}
		
	}
}
