package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

/**
 * Hold the agent connection properties.
 */
public class ConnectionProperties {
	
	/**
	 * Hex 0x65 is 101 ports.
	 */
	private final static int NUMBER_PORTS_TO_SCAN = 0x65;
	private static final String EMPTY_STRING = "";
	private static final String LOCALHOST = "localhost";
	private final static String INVALID_HOSTNAME_OR_PORT = Messages.getString("NewConnectionModel.invalid.hostname.or.port");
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
	private ConnectionType type;
	private static final NewConnectionPreferenceHelper preferenceHelper = new NewConnectionPreferenceHelper();

	/**
	 * Uses the stored JMX hostname, port and scan preferences; throws if the stored values fail
	 * validation.
	 */
	public ConnectionProperties() throws HealthCenterConnectionException {
		this(preferenceHelper.getHostName(ConnectionType.JMX), preferenceHelper.getPort(ConnectionType.JMX), preferenceHelper.getDoAutoScan());
	}

	/**
	 * Constructor
	 * @param hostname
	 * @param port
	 * @param scan
	 * @throws HealthCenterConnectionException if hostname or port is invalid 
	 */
	public ConnectionProperties(String hostname, int port, boolean scan) throws HealthCenterConnectionException {
		// Validation happens before any field is set, so a rejected hostname or port leaves no
		// partly built object.
		if (!isHostValid(hostname) || !isPortValid(port)) {
			throw new HealthCenterConnectionException(MessageFormat.format(INVALID_HOSTNAME_OR_PORT, hostname, port));
		}
		setHostname(hostname);
		this.port = port;
		this.scan = scan;
		this.retry = false;
		this.setConnectionType(ConnectionType.JMX);
	}

	/**
	 * Sets the connection type.
	 * @param type
	 */
	public void setConnectionType(ConnectionType type){
		if(type != this.type){
		}
		this.type = type;
	}

	/**
	 * Loads the stored hostname and port for the given connection type.
	 * @param type
	 */
	public void switchConnection(ConnectionType type){
		if(type.equals(ConnectionType.MQTT)){
			this.setHostname(preferenceHelper.getHostName(ConnectionType.MQTT));
			this.port = preferenceHelper.getPort(ConnectionType.MQTT);
		}
		else{
			this.setHostname(preferenceHelper.getHostName(ConnectionType.JMX));
			this.port = preferenceHelper.getPort(ConnectionType.JMX);
			this.scan = preferenceHelper.getDoAutoScan();		
		}
	}


	/**
	 * Null arguments keep the previous values, but authentication is enabled regardless.
	 */
	public void setAuthentication(String username, String password){
		authenticate = true;
		if(username != null){
			this.username = username;
		}
		if(password != null){
			this.password = password;
		}
	}

	/**
	 * Null arguments keep the previous values, but SSL is enabled regardless.
	 */
	public void setSSLvalues(String truststoreLocation, String truststorePassword, String certPassword){
		if(truststoreLocation != null){
			this.sslTruststoreLocation = truststoreLocation;
		}
		if(truststorePassword != null){
			this.sslTruststorePassword = truststorePassword;
		}
		if(certPassword != null){
			this.sslTruststoreCertificatePassword = certPassword;
		}
		this.useSSL = true;	
	}

	public String getSSLTruststoreLocation(){
		return this.sslTruststoreLocation;
	}

	public String getSSLTruststorePassword(){
		return this.sslTruststorePassword;
	}

	public String getSSLTruststoreCertificatePassword(){
		return this.sslTruststoreCertificatePassword;
	}

	/**
	 * Returns the String as an integer.
	 * If the input indicates no port, -1 is returned.
	 * @param stringPort
	 * @return
	 */
	public static int convertStringPortToInt(String stringPort){
		// Any parse failure, including null, empty or non-numeric input, yields -1. The range is
		// not checked here.
		int port = -1;
		try{
			port = Integer.parseInt(stringPort);
		} catch (final Exception e){
			//Allow this exception, as it simply results in the port string not being valid.
		}
		return port;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public String getUserName() {
		return this.username;
	}

	public boolean isAuthenticationEnabled(){


		return this.authenticate;
	}

	public boolean isSSLEnabled(){
		return this.useSSL;
	}

	/**
	 * Stores the hostname, also generating a readable localhost name.
	 * @param host
	 * @return true if the hostname was set, false if hostname is invalid (null or empty)
	 */
	public boolean setHostname(String host) {
		if (!isHostValid(host)) return false;
		// Only the first whitespace-separated token is kept, so "myhost extra" becomes "myhost".
		String trimmedHostname = host.trim().split("\\s")[0];
		// "localhost" in any letter case is replaced by the machine's real hostname, with a
		// display form of "localhost (realname)". If that name cannot be resolved, the literal
		// text is kept for both.
		if (LOCALHOST.equalsIgnoreCase(trimmedHostname)) {
			isLocalhost = true;
			try {
				hostname = InetAddress.getLocalHost().getHostName();
				StringBuffer property = new StringBuffer(LOCALHOST);
				property.append(" ("); //$NON-NLS-1$
				property.append(hostname);
				property.append(")"); //$NON-NLS-1$
				displayableHostname = property.toString();
			} catch (UnknownHostException e) {
				hostname = trimmedHostname;
				displayableHostname = trimmedHostname;
			}
		} else {
			isLocalhost = false;	
			hostname = trimmedHostname;
			displayableHostname = trimmedHostname;
		}
		return true;
	}

	/**
	 * Stores the port.  If the user manually inputs a port, only this port will be tried
	 * @param port
	 * @return true if the port was set, false if it is invalid (outside the acceptable range)
	 */
	public boolean setPort(int port) {
		boolean result = isPortValid(port);
		if (result){
			this.port = port;
		}	
		return result;
	}

	public void setScan(boolean doIt) {
		this.scan = doIt;
	}

	public String getHostName() {
		return hostname;
	}

	public String getDisplayableHostName() {
		return displayableHostname;
	}

	/**
	 * Returns whether this connection is local (i.e. on the same PC)
	 * @return
	 */
	public boolean isLocalhost() {
		return isLocalhost;
	}

	/**
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	public boolean shouldAutoScan() {
		return this.scan;	
	}

	/**
	 * Saves the connection details to the user preferences
	 * @param type the ConnectionType that is used.
	 */
	public void writePreferences(ConnectionType type) {
		preferenceHelper.setHostName(hostname, type);
		preferenceHelper.setPort(port, type);
		preferenceHelper.setDoAutoScan(scan);
	}

	private boolean isPortValid(int portNumber) {
		boolean result = false;
		// Accepts 0 through 65535 inclusive; 0 is allowed.
		if (portNumber >= 0 && portNumber <= 65535) {
			result = true;
		}
		return result;
	}

	private boolean isHostValid(String name) {
		boolean result = false;
		if (name != null) {
			// A name made only of whitespace counts as empty and is rejected.
			if (!name.trim().equals(EMPTY_STRING)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Validates the supplied hostname
	 * @param hostname
	 * @return true if hostname can be resolved, false if not
	 */
	public boolean validateHostName(String hostname) {
		// This can perform a DNS lookup and may block.
		boolean result;
		try {
			InetAddress.getByName(hostname);
			result = true;
		} catch (UnknownHostException e) {
			result = false;
		}
		return result;
	}

	public void setSelectedPort(int i) {
		this.selectedPort = i;
	}

	public int getSelectedPort() {
		return selectedPort;
	}

	public void setRetry(boolean b) {
		this.retry = b;
	}

	public boolean shouldRetry() {
		return this.retry;
	}

	public void setAuthenticationEnabled(boolean auth) {
		this.authenticate = auth;
	}

	public void setSSLEnabled(boolean ssl) {
		this.useSSL = ssl;
	}

	public String[] getRecentHosts(ConnectionType type) {
		return preferenceHelper.getRecentHosts(type);
	}

	/**
	 * Returns the number of ports to scan.
	 * @return
	 */
	public int getNumPortsToScan() {
		return NUMBER_PORTS_TO_SCAN;
	}
}
