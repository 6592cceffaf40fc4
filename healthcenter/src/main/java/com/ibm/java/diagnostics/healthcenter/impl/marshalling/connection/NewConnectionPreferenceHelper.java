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
 *  
 * Contains and initalizes preference information and holds the last used data connection info.
 * 
 */

public class NewConnectionPreferenceHelper extends PreferencesHelper {
	
	private static final String[] STRING_TEMPLATE_ARRAY = new String[0];
	
	private static final String LOCALHOST = "localhost";
	
	private static final String DO_SCAN_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classScan";
	private static final String HOSTNAME_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classHostname";
	private static final String HOSTNAME_PREFERENCE_NAME_MQTT = "NewConnectionPreferenceHelper.classMQTTHostname";
	private static final String HOSTNAME_PREFERENCE_NAME_BLUEMIX = "NewConnectionPreferenceHelper.classBlueMixHostname";
	/**
	 * Slot 0 of the JMX recent-host list, the entry the defaults fill in.
	 */
	private static final String FIRST_HOSTNAME_PREFERENCE_NAME = HOSTNAME_PREFERENCE_NAME + "0";
	private static final String PORT_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classPort";
	
	private static final String EMAIL_ADDRESS = "NewConnectionPreferenceHelper.classEmailAddress";
	private static final String BLUEMIX_APP = "NewConnectionPreferenceHelper.classblueMixApp";
	private static final String BLUEMIX_SPACE = "NewConnectionPreferenceHelper.classblueMixSpace";
	private static final String PORT_PREFERENCE_NAME_MQTT = "NewConnectionPreferenceHelper.classMQTTPort";
	
	private static final String ORG_NAME = "NewConnectionPreferenceHelper.classorgName";

	private static final Logger TRACE = LogFactory.getTrace(NewConnectionPreferenceHelper.class);
	
	private static final String PORT_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.port";
	private static final String HOSTNAME_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.hostname";
	private static final String EMPTY_STRING = "";

	

	/**
	 * Upper bound on stored recent hosts per connection type; both saving and loading read slots 0
	 * to 9 only.
	 */
	private static final int MAXIMUM_HOST_LIST_SIZE = 10;

	
	/**
	 * Reads preferences from the Preferences class and sets up the defaults
	 */
	public NewConnectionPreferenceHelper() {
		instantiatePreferences();
		initializeDefaultPreferences();
	}
	
	/**
	 * Extract the set port preference for the given connection type
	 * 
	 * @param type - Connection type
	 * @return The port number for the given connection type
	 */
	public int getPort(ConnectionType type) {
		int port = 0;
		int retValue = 0;
		boolean getDefault = true;
		// The system property takes priority over the stored preference and applies to every
		// connection type.
		String property = System.getProperty(PORT_SYSTEM_PROPERTY);
		String tempName = null;
		
		// Set the preference name based on connection type
		if (type.equals(ConnectionType.JMX)){
			tempName = PORT_PREFERENCE_NAME;
		} else {
			tempName = PORT_PREFERENCE_NAME_MQTT;
		}
		// If property given on command line then use that
		if (property != null) {
			try {
				// Extract value from property
				port = Integer.parseInt(property);
				retValue = port;
				getDefault = false;
			} catch (NumberFormatException e) {
				// An unparsable property is only traced; the stored preference is used instead.
				TRACE.warning(e.toString());
			}
		}
		// If no usable property on command line then extract stored preference
		if (getDefault) {
			port = preferences.getInt(tempName, 0);
			retValue = port;
		}
		return retValue;
	}
	
	/**
	 * Extract the set hostname for the given connection type
	 * 
	 * @param type - Connection type
	 * @return The hostname for the given connection type
	 */
	public String getHostName(ConnectionType type) {
		String hostname = null;
		// The system property overrides the recent-host lists for every type.
		hostname = System.getProperty(HOSTNAME_SYSTEM_PROPERTY);
		if (hostname == null) {
			if (type.equals(ConnectionType.MQTT)){
				hostname = getHostStack(ConnectionType.MQTT).peek();
			}else if (type.equals(ConnectionType.JMX)) {
				hostname = this.getHostStack(ConnectionType.JMX).peek();
			} else if (type.equals(ConnectionType.BLUEMIX)) {
				// For these types getHostStack never returns an empty stack, so peek is safe; the
				// check only guards BLUEMIX.
				if(!getHostStack(ConnectionType.BLUEMIX).isEmpty()) {
					hostname = this.getHostStack(ConnectionType.BLUEMIX).peek();
				}
			}
		}
		return hostname;
	}

	/**
	 * Returns the marshalling preferences
	 */
	protected Preferences instantiatePreferences() {
		return MarshallingPreferenceInitalizer.getInstance().getPreferences();
	}
	
	/**
	 * Sets hostname preference
	 * 
	 * @param newHost - The hostname to be set for the given connection type
	 * @param type - The connection type that uses this hostname
	 */
	public void setHostName(String newHost, ConnectionType type) {
		
		// Get the stack of hostnames for the given connection type
		Stack<String> recentHosts = getHostStack(type);
		// Remove from the stack if already there
		if (recentHosts.contains(newHost)) {
			recentHosts.remove(newHost);
		}
		// Add to the stack
		recentHosts.push(newHost);
		// If the stack is now too big, drop the oldest entry
		if (recentHosts.size() > MAXIMUM_HOST_LIST_SIZE) {
			if (type.equals(ConnectionType.BLUEMIX)){
				// For BLUEMIX indices 0 and 1 hold the fixed default endpoints, so the oldest user
				// entry is at index 2.
				recentHosts.remove(2);
			} else {
				recentHosts.remove(0);
			}
		}
		
		// Now store the hostname preferences
		for (int i = 0; i < recentHosts.size(); i++) {
			if (type.equals(ConnectionType.JMX)){
				preferences.put(HOSTNAME_PREFERENCE_NAME + i, recentHosts.get(i));
			} else if (type.equals(ConnectionType.MQTT)){
				preferences.put(HOSTNAME_PREFERENCE_NAME_MQTT + i, recentHosts.get(i));
			} else if (type.equals(ConnectionType.BLUEMIX)) {
				preferences.put(HOSTNAME_PREFERENCE_NAME_BLUEMIX + i, recentHosts.get(i));
			} 
		}
	}

	/**
	 * Sets the port preference for the given connection type
	 * 
	 * @param newPort - The new port setting for the given connection type
	 * @param type - The connection type for which to set the port 
	 */
	public void setPort(int newPort, ConnectionType type) {
		if (type.equals(ConnectionType.JMX)) {
			preferences.putInt(PORT_PREFERENCE_NAME, newPort);
		} else if (type.equals(ConnectionType.MQTT)){
			preferences.putInt(PORT_PREFERENCE_NAME_MQTT, newPort);
		}
	}
	
	/**
	 * the blue mix app preference setter
	 * @param app
	 * @param type
	 */
	public void setBlueMixApp(String app, ConnectionType type){
		if(type.equals(ConnectionType.BLUEMIX)){
			preferences.put(BLUEMIX_APP,app);
		}
	}
	
	/**
	 * the blue mix space preference setter
	 * @param space
	 * @param type
	 */
	public void setBlueMixSpace(String space, ConnectionType type){
		if(type.equals(ConnectionType.BLUEMIX)){
			preferences.put(BLUEMIX_SPACE,space);
		}
	}
	
	/**
	 * the email address preference setter
	 * @param email
	 * @param type
	 */
	public void setEmailAddress(String email, ConnectionType type){
		if(type.equals(ConnectionType.BLUEMIX)){
			preferences.put(EMAIL_ADDRESS, email);
		}
	}
	
	/**
	 * the organisation name preference setter
	 * @param orgName
	 * @param type
	 */
	public void setOrgName(String orgName, ConnectionType type){
		if(type.equals(ConnectionType.BLUEMIX)){
			preferences.put(ORG_NAME, orgName);
		}
	}
	
	/**
	 * Returns whether auto scaning should be performed
	 * @return	True if auto scan, false otherwise
	 */
	public boolean getDoAutoScan() {
		return preferences.getBoolean(DO_SCAN_PREFERENCE_NAME, true);
	}

	/**
	 * Extract the stack of hostnames for the given connection type
	 * 
	 * @param type - Connection type
	 * @return An array of Strings representing the hostnames for the connection type
	 */
	public String[] getRecentHosts(ConnectionType type) {
		
		Stack<String> hostStack = getHostStack(type);
		// Reverses a freshly built stack so the array runs newest first; the stored preferences
		// are untouched.
		Collections.reverse(hostStack); // reverse the list
		
		return hostStack.toArray(STRING_TEMPLATE_ARRAY);
	}
	
	public void setDoAutoScan(boolean doScan){
		preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, doScan);
	}

	private Stack<String> getHostStack(ConnectionType type) {
		// Create a stack in which to store hostnames
		Stack<String> list = new Stack<String>();
		// For each host on the stored preferences 
		for (int i = 0; i < MAXIMUM_HOST_LIST_SIZE; i++) {
			Object host = null;
			// Extract the host based on connection type
			if (type.equals(ConnectionType.MQTT)){
				host = preferences.get(HOSTNAME_PREFERENCE_NAME_MQTT + i, null);
			} else if (type.equals(ConnectionType.JMX)){
				host = preferences.get(HOSTNAME_PREFERENCE_NAME + i, null);
			} else if (type.equals(ConnectionType.BLUEMIX)){
				host = preferences.get(HOSTNAME_PREFERENCE_NAME_BLUEMIX + i, null);
			}
			
			// If its a string and exists then add it to the list
			if (host instanceof String) {
				// dont dupe list nulls or empty strings
				if (!list.contains(host)&&!EMPTY_STRING.equals(host)) {
					list.push((String) host);
				}
			} 
			// If the host is not a string then it is corrupt preferences
			else if (host != null) {
				String message = MessageFormat.format(Messages.getString("NewConnectionPreferenceHelper.corrupted.preferences"), host); //$NON-NLS-1$
				TRACE.warning(message);
			}
		}
		// Bluemix always starts with the default API endpoints
		if (type.equals(ConnectionType.BLUEMIX)) {
			// With two or more stored entries the first two slots are overwritten with the
			// defaults, so the defaults always occupy indices 0 and 1.
			if(list.size()<2) {
				list.add("https://api.ng.bluemix.net");
				list.add("https://api.eu-gb.bluemix.net");
			} else {
				list.set(0, "https://api.ng.bluemix.net");
				list.set(1, "https://api.eu-gb.bluemix.net");

			}
		} else {
			// Non-BLUEMIX lists are never empty: they fall back to the local host name.
			if (list.isEmpty()) {
				// Default to the local host name
				list = initialiseDefaultHostList();

			}
		}
		return list;
	}

	private static Stack<String> initialiseDefaultHostList() {
		Stack<String> list;
		list = new Stack<String>();
		try {
			String address = InetAddress.getLocalHost().getHostName();

			list.push(address);
		} catch (UnknownHostException e) {
			list.push(LOCALHOST);
		}
		return list;
	}

	public static void initializeDefaults(Preferences preferences) {

		// A missing JMX port is the marker for first run; defaults are written only then, so user
		// settings survive later starts.
		if (preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1) {
			preferences.putInt(PORT_PREFERENCE_NAME, 1972);
			try {
				String address = InetAddress.getLocalHost().getHostName();
				
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, address);
			} catch (UnknownHostException e) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, LOCALHOST);
			}
			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME,true);
		}

	}

	@Override
	public void initializeDefaultPreferences() {
		initializeDefaults(preferences);
	}

	public void clear() {
		try {
			// Removes every key on the shared marshalling preferences node, not only those of this
			// helper.
			preferences.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	public String getBlueMixApp() {
		return preferences.get(BLUEMIX_APP, EMPTY_STRING);
	}

	public String getBlueMixSpace() {
		return preferences.get(BLUEMIX_SPACE, EMPTY_STRING);
	}
	
	public String getOrgName() {
		return preferences.get(ORG_NAME, EMPTY_STRING);
	}
	
	public String getEmailAddress() {
		return preferences.get(EMAIL_ADDRESS, EMPTY_STRING);
	}
}
