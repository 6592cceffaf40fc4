package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

/**
 * Contains all the properties necessary to connect or display a valid
 * connection
 */
public class JMXConnectionProperties {

	/**
	 * Number of ports reported for auto scanning, counting the starting port itself.
	 */
	private static final int NUMBER_PORTS_TO_SCAN = 101;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String LOCALHOST = "localhost"; //$NON-NLS-1$
	private static final String INVALID_HOSTNAME_OR_PORT = Messages.getString("NewConnectionModel.invalid.hostname.or.port"); //$NON-NLS-1$

	private String hostname;
	private String displayableHostname;
	private boolean isLocalhost = false;
	private int port;
	private int selectedPort = -1;
	private boolean scan;
	private boolean retry = false;

	private boolean authenticate = false;
	private String username;
	private String password;

	private boolean useSSL = false;
	private String sslTruststoreLocation;
	private String sslTruststorePassword;
	private String sslTruststoreCertificatePassword;

	private static final NewConnectionPreferenceHelper preferenceHelper = new NewConnectionPreferenceHelper();

	/**
	 * Creates a new object that is populated with the same details as the one
	 * saved in the preferences.
	 * 
	 * @throws HealthCenterConnectionException
	 */
	public JMXConnectionProperties() throws HealthCenterConnectionException {
		// Throws when the saved preferences hold a blank host or an out-of-range port.
		this(preferenceHelper.getHostName(), preferenceHelper.getPort(),
				preferenceHelper.getDoAutoScan());
	}

	public JMXConnectionProperties(String hostname, int port, boolean scan)
			throws HealthCenterConnectionException {
		// Host and port are validated before anything is stored, so a failed construction leaves
		// no partial object.
		if (!isHostValid(hostname) || !isPortValid(port)) {
			throw new HealthCenterConnectionException(
					MessageFormat.format(INVALID_HOSTNAME_OR_PORT, hostname, port));
		}
		setHostname(hostname);
		this.port = port;
		this.scan = scan;
		retry = false;
	}


	/**
	 * Always enables authentication; null arguments keep the earlier values instead of clearing
	 * them.
	 */
	public void setAuthentication(String username, String password) {
		authenticate = true;
		if (username != null) {
			this.username = username;
		}
		if (password != null) {
			this.password = password;
		}
	}

	/**
	 * Always enables SSL; null arguments keep the earlier values.
	 */
	public void setSSLvalues(String sslTruststoreLocation,
			String sslTruststorePassword,
			String sslTruststoreCertificatePassword) {
		if (sslTruststoreLocation != null) {
			this.sslTruststoreLocation = sslTruststoreLocation;
		}
		if (sslTruststorePassword != null) {
			this.sslTruststorePassword = sslTruststorePassword;
		}
		if (sslTruststoreCertificatePassword != null) {
			this.sslTruststoreCertificatePassword = sslTruststoreCertificatePassword;
		}
		useSSL = true;
	}

	public String getSSLTruststoreLocation() {
		return sslTruststoreLocation;
	}

	public String getSSLTruststorePassword() {
		return sslTruststorePassword;
	}

	public String getSSLTruststoreCertificatePassword() {
		return sslTruststoreCertificatePassword;
	}

	/**
	 * Returns -1 for null or non-numeric input, which isPortValid then rejects.
	 */
	public static int convertStringPortToInt(String port) {
		int portInt = -1;
		try {
			portInt = Integer.parseInt(port);
		} catch (Exception e) {
		}
		return portInt;
	}

	public void setPassword(String pass) {
		password = pass;
	}


	public void setUsername(String user) {
		username = user;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return username;
	}

	public boolean isAuthenticationEnabled() {
		return authenticate;
	}

	public boolean isSSLEnabled() {
		return useSSL;
	}

	/**
	 * Sets the hostname of this object. It must not be null, nor be an empty
	 * String.
	 * 
	 * @param hostname the name or IP address of the host
	 * @return if the hostname passed in was valid or not
	 */
	public boolean setHostname(String hostname) {
		if (isHostValid(hostname)) {
			// Leading whitespace is dropped and only the text up to the next whitespace is kept,
			// so " host extra" becomes "host"; input is validated as non-blank first.
			hostname = hostname.trim().split("\\s")[0]; //$NON-NLS-1$
			if (LOCALHOST.equalsIgnoreCase(hostname)) {
				/** Try to determine connections to localhost more clearly **/
				isLocalhost = true;
				try {
					// localhost is replaced by the machine's real name, and displayed as
					// "localhost (name)" for clarity.
					this.hostname = InetAddress.getLocalHost().getHostName();
					// populate the display hostname with localhost (actual_hostname)
					StringBuffer sb = new StringBuffer(LOCALHOST);
					sb.append(" ("); //$NON-NLS-1$
					sb.append(this.hostname);
					sb.append(")"); //$NON-NLS-1$
					displayableHostname = sb.toString();
				} catch (UnknownHostException e) {
					// When the local name cannot be resolved, the entered text is used both for
					// connecting and for display.
					this.hostname = hostname;
					displayableHostname = hostname;
				}
			} else {
				isLocalhost = false;
				this.hostname = hostname;
				displayableHostname = hostname;
			}
			return true;
		}
		return false;
	}

	/**
	 * Validate the port number (must currently be 0-65535) before setting it in
	 * this object
	 * 
	 * @param port
	 * @return if the port value passed in was valid or not
	 */
	public boolean setPort(int port) {
		boolean valid = isPortValid(port);
		if (valid) {
			this.port = port;
		}
		return valid;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}

	public String getHostName() {
		return hostname;
	}
	
	public String getDisplayableHostName() {
		return displayableHostname;
	}


	public boolean isLocalhost() {
		return isLocalhost;
	}


	public int getPort() {
		return port;
	}

	public boolean shouldAutoScan() {
		return scan;
	}

	public void writePreferences() {
		preferenceHelper.setHostName(hostname);
		preferenceHelper.setPort(port);
		preferenceHelper.setDoAutoScan(scan);
	}

	/**
	 * The bounds are inclusive, so 0 is accepted.
	 */
	private boolean isPortValid(int port) {
		// Check it's a valid value for a TCP/IP port (0-65535)
		if (port >= 0 && port <= 65535) {
			return true;
		}
		return false;
	}

	/**
	 * test that the hostname is neither null nor blank
	 * @param hostname
	 * @return
	 */
	private boolean isHostValid(String hostname) {

		if (hostname == null) {
			return false;
		}
		if (hostname.trim().equals(EMPTY_STRING)) {
			return false;
		}
		return true;
	}


	/**
	 * Test to see if the machine at this address may actually exist
	 * Note that this required a DNS lookup, so might take some time on a closed network
	 * @param hostname
	 */
	public boolean validateHostName(String hostname) {
		// The lookup can block while DNS responds.
		try {
			InetAddress.getByName(hostname);
			return true;
		} catch (UnknownHostException e1) {
			return false;
		}
	}


	public void setSelectedPort(int port) {
		selectedPort  = port;
	}

	public int getSelectedPort() {
		return selectedPort;
	}

	public void setRetry(boolean b) {
		retry  = b;
	}

	public boolean shouldRetry() {
		return retry;
	}

	public void setAuthenticationEnabled(boolean authenticationEnabled) {
		authenticate  = authenticationEnabled;
	}

	public void setSSLEnabled(boolean sslEnabled) {
		useSSL  = sslEnabled;
	}

	public String[] getRecentHosts() {
		return preferenceHelper.getRecentHosts();
	}

	public int getNumPortsToScan() {
		return NUMBER_PORTS_TO_SCAN;
	}
}
