/*
 * Stores and reads new-connection settings (port, recent host names, auto-scan flag) in a
 * Preferences node, and lets JVM system properties override the port and host name that are read
 * back. Recent hosts are kept under numbered keys with slot 0 the oldest. getHostStack rebuilds
 * them into a stack whose top is the newest, setHostName rewrites the slots, and getRecentHosts
 * returns them newest first. The constructor writes defaults only when no port has been stored
 * yet.
 */
package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallingPreferenceInitalizer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Stack;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Provides access to the user's preferenced based on past runs.
 * 
 */
public class NewConnectionPreferenceHelper extends PreferencesHelper {
	
	// Static empty array constant
	private static final String[] STRING_TEMPLATE_ARRAY = new String[0];
	
	private static final String LOCALHOST = "localhost";

	private final static String DO_SCAN_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classScan";
	/**
	 * Preference key or prefix for recent stored hostnames
	 */
	private final static String HOSTNAME_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classHostname";
	/**
	 * Slot 0 key, which is the bottom of the host stack and the slot written by the default
	 * initialisers.
	 */
	private final static String FIRST_HOSTNAME_PREFERENCE_NAME = HOSTNAME_PREFERENCE_NAME + "0";
	private final static String PORT_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classPort";

	private static final Logger TRACE = LogFactory.getTrace(NewConnectionPreferenceHelper.class);
	
	private static final String PORT_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.port";
	private static final String HOSTNAME_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.hostname";
	
	/**
	 * Limits both the number of slots read back and the size of the stack that setHostName keeps.
	 */
	private static final int MAXIMUM_HOST_LIST_SIZE = 10;

	public NewConnectionPreferenceHelper() {
		instantiatePreferences();
		initializeDefaultPreferences();
	}
	
	/**
	 * If the system property is set but not numeric, such as "abc", a warning is logged and the
	 * stored port is used instead, which reads as 0 if it was never stored.
	 */
	public int getPort(){
		int port;

		String systemPortString = System.getProperty(PORT_SYSTEM_PROPERTY);
		if (null != systemPortString) {
			try {
				port = Integer.parseInt(systemPortString);
			} catch (NumberFormatException e) {
				TRACE.warning(e.toString());
				port = preferences.getInt(PORT_PREFERENCE_NAME, 0);
			}
		} else {
			port = preferences.getInt(PORT_PREFERENCE_NAME, 0);
		}

		return port;
	}
	
	public String getHostName() {
		String hostname = System.getProperty(HOSTNAME_SYSTEM_PROPERTY);
		if (hostname == null) {
			// getHostStack never returns an empty stack, so peek gives the most recently set host
			// without throwing.
			hostname = getHostStack().peek();
		}
		
		return hostname;
	}
	
	/**
	 * Instantiates the marshalling preferences.
	 */
	protected Preferences instantiatePreferences() {
		return MarshallingPreferenceInitalizer.getInstance().getPreferences();
	}
	
	public void setHostName(String newHost) {
		Stack<String> recentHosts = getHostStack();
		
		// Removing before pushing moves a repeated host to the top, so setHostName("a") on stored
		// [a,b,c] gives [b,c,a].
		if (recentHosts.contains(newHost)) {
			recentHosts.remove(newHost);
		}
		recentHosts.push(newHost);
		
		// Index 0 holds the oldest entry, so an 11th distinct host drops the oldest and ten
		// remain.
		if (recentHosts.size() > MAXIMUM_HOST_LIST_SIZE) {
			recentHosts.remove(0);
		}
		
		// Slot i mirrors stack index i, which keeps slot 0 oldest for the next getHostStack read.
		for (int i = 0; i < recentHosts.size(); i++ ) {
			preferences.put(HOSTNAME_PREFERENCE_NAME + i, recentHosts.get(i));
		}
		
	}
	
	public void setPort(int newPort) {
		preferences.putInt(PORT_PREFERENCE_NAME, newPort);
	}
	
	public boolean getDoAutoScan(){
		return preferences.getBoolean(DO_SCAN_PREFERENCE_NAME, true);
	}
	
	public String[] getRecentHosts() {
		Stack<String> hostStack = getHostStack();
		// Each call builds a fresh stack, so reversing it here changes only the returned order,
		// which becomes newest first.
		Collections.reverse(hostStack);
		return hostStack.toArray(STRING_TEMPLATE_ARRAY);
	}
	
	public void setDoAutoScan(boolean doScan){
		preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, doScan);
	}
	
	private Stack<String> getHostStack() {
		Stack<String> list = new Stack<String>();

		// Empty slots read as null and are skipped, and a repeated name keeps only its first,
		// oldest slot.
		for (int i = 0; i < MAXIMUM_HOST_LIST_SIZE; i++) {
			Object host = preferences.get(HOSTNAME_PREFERENCE_NAME + i, null);

			if (host instanceof String) {
				if (!list.contains(host)) {
					list.push((String) host);
				}
			} else if (host != null) {
				String message = MessageFormat.format(
						Messages.getString("NewConnectionPreferenceHelper.corrupted.preferences"), host); //$NON-NLS-1$
				TRACE.warning(message);
			}
		}

		// An empty store gives a one-entry stack holding the local host name, or "localhost" if
		// that name cannot be resolved.
		if (list.isEmpty()) {
			list = initialiseDefaultHostList();
		}
		
		return list;
	}

	private static Stack<String> initialiseDefaultHostList() {
		Stack<String> list = new Stack<String>();
		try {
			String address = InetAddress.getLocalHost().getHostName();
			list.push(address);
		} catch (UnknownHostException e) {
			list.push(LOCALHOST);
		}
		return list;
	}
	
	public static void initializeDefaults(Preferences preferences) {
		// The -1 default marks a port that was never stored. Only in that case are port 1972, the
		// local host name in slot 0 and scanning turned on written, so existing values are left
		// alone.
		if(preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1){
			preferences.putInt(PORT_PREFERENCE_NAME, 1972);
			try {
				java.net.InetAddress localMachine = java.net.InetAddress.getLocalHost();
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, localMachine.getHostName());
			} catch (UnknownHostException e) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, "localhost");
			}
			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, true);
		}
	}
	
	/**
	 * Same seeding as initializeDefaults, applied to the inherited preferences field.
	 */
	public void initializeDefaultPreferences() {
		if(preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1){
			preferences.putInt(PORT_PREFERENCE_NAME, 1972);
			try {
				java.net.InetAddress localMachine = java.net.InetAddress.getLocalHost();
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, localMachine.getHostName());
			} catch (UnknownHostException e) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, "localhost");
			}
			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, true);
		}
	}

	/**
	 * Removes every key in the node. Afterwards the stored port reads as 0 and the host list falls
	 * back to the local host until values are set again.
	 */
	public void clear() {
		try {
			preferences.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
