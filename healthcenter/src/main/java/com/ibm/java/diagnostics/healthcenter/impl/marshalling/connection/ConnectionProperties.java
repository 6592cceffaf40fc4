package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.connection.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;

/**
 * Holds the host, port, scan, authentication, SSL and Bluemix settings for one connection. A
 * single static preference helper is shared by every instance to read and save defaults.
 */
public class ConnectionProperties {

	/**
	 * Ports scanned when auto-scan is on, counting the starting port itself, so a start of 1972
	 * covers 1972 to 2072.
	 */
	private static final int NUMBER_PORTS_TO_SCAN = 101;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String LOCALHOST = "localhost"; //$NON-NLS-1$
	private static final String INVALID_HOSTNAME_OR_PORT = Messages.getString("NewConnectionModel.invalid.hostname.or.port"); //$NON-NLS-1$
	
	private String hostname;
	private String emailAddress;
	private String org_name;
	private String blueMixApplication;

        
        /**
         * -1 means no Bluemix port has been set; nothing in this class validates this value.
         */
        private int blueMixPort = -1;


	private String displayableHostname;
	private boolean isLocalhost = false;
	private int port;
	/**
	 * -1 means no port has been picked yet; kept apart from the configured port.
	 */
	private int selectedPort = -1;
	private boolean scan;
	private boolean retry = false;
	
	private boolean authenticate = false;
	private String username;
	private String password;
	private boolean useSSL=false;

	private String sslTruststoreLocation;
	private String sslTruststorePassword;
	private String sslTruststoreCertificatePassword;

	private ConnectionType type; 

        //Space defaults to no space
        private String spaceName;

	private static final NewConnectionPreferenceHelper preferenceHelper = new NewConnectionPreferenceHelper();

	/**
	 * 
	 * Constructs a ConnectionProperties instance using the connection preferences. These will be either those saved to disk, if they exist, or defaults. 
	 * 
	 * @throws HealthCenterConnectionException thrown if either the default preferences are misconfigured
	 * 
	 */
	public ConnectionProperties() throws HealthCenterConnectionException {
		// Uses the saved or default JMX host, port and auto-scan flag, so the two-argument checks
		// below apply to the preference values as well.
		this(preferenceHelper.getHostName(ConnectionType.JMX), preferenceHelper.getPort(ConnectionType.JMX), preferenceHelper.getDoAutoScan());
	}

	/**
	 * Constructs a ConnectionProperties instance based on the values supplied. 
	 * 
	 * @param hostname
	 * @param port
	 * @param scan
	 * @throws HealthCenterConnectionException thrown if either hostname or port are invalid
	 */
	public ConnectionProperties(String hostname, int port, boolean scan) throws HealthCenterConnectionException {
		// Checks before any field is set, so a failed construction never yields a half-filled
		// instance.
		if (!isHostValid(hostname) || !isPortValid(port)) {
			throw new HealthCenterConnectionException(MessageFormat.format(INVALID_HOSTNAME_OR_PORT, new Object[] {hostname, port}));
		}
		setHostname(hostname);
		this.port = port;
		this.scan = scan;
		this.retry = false;

		// Always JMX here; callers need switchConnection for MQTT or Bluemix.
		setConnectionType(ConnectionType.JMX);
	}

	/**
	 * Constructs a Bluemix ConnectionProperties instance based on the values supplied. 
	 * 
	 * @param email
	 * @param password
	 */
	public ConnectionProperties(String blueMixApplication, String hostName, String org_name, String spaceName, String email, String password) {
		this.blueMixApplication = blueMixApplication;
		// Sets the field directly, skipping setHostname, so no trimming, localhost handling or
		// displayable hostname happens and a null host is accepted.
		this.hostname = hostName;
		this.org_name =  org_name;

                this.spaceName = spaceName; 

		// Also turns authentication on, even when both email and password are null.
		setAuthentication(email, password);
		setConnectionType(ConnectionType.BLUEMIX);
		
	}

	public void setConnectionType(ConnectionType type){
		this.type = type;
	}

	public ConnectionType getConnectionType(){
		return this.type;
	}

	/**
	 * Reloads the host and other settings from the saved preferences for the new type, overwriting
	 * what was in this instance. Bluemix leaves the port and scan flag as they were, and any type
	 * other than MQTT or Bluemix falls back to the JMX settings.
	 */
	public void switchConnection(ConnectionType type){

		setConnectionType(type);
		if (type.equals(ConnectionType.MQTT)){
			setHostname(preferenceHelper.getHostName(ConnectionType.MQTT));
			this.port = preferenceHelper.getPort(ConnectionType.MQTT);
		}
		//Bluemix settings
		else if (type.equals(ConnectionType.BLUEMIX)){
			setHostname(preferenceHelper.getHostName(ConnectionType.BLUEMIX));
			setOrg_name(preferenceHelper.getOrgName());
			setEmailAddress(preferenceHelper.getEmailAddress());
			setBlueMixApplication(preferenceHelper.getBlueMixApp());
		        setSpaceName(preferenceHelper.getBlueMixSpace());

		}
		else { 
			setHostname(preferenceHelper.getHostName(ConnectionType.JMX));
			this.port = preferenceHelper.getPort(ConnectionType.JMX);
			this.scan = preferenceHelper.getDoAutoScan();
		}
	}


	/**
	 * Enables authentication whatever the arguments are. A null argument keeps the earlier
	 * username or password rather than clearing it.
	 */
	public void setAuthentication(String user, String pass){
		this.authenticate = true;
		if (user != null)
			this.username =  user;
		if (pass != null) 
			this.password =  pass;
	}

	/**
	 * Set SSL truststore values.
	 * @param sslTruststoreLocation Location of truststore.
	 * @param sslTruststorePassword Truststore password.
	 * @param sslTruststoreCertificatePassword Truststore certificate password.
	 */
	public void setSSLvalues (String sslTruststoreLocation, String sslTruststorePassword, String sslTruststoreCertificatePassword){

		// Null arguments keep earlier values, but SSL is switched on in every case.
		if (sslTruststoreLocation != null ) {
			this.sslTruststoreLocation = sslTruststoreLocation;
		}
		if (sslTruststorePassword != null ) {
			this.sslTruststorePassword = sslTruststorePassword;
		}
		if (sslTruststoreCertificatePassword != null) {
			this.sslTruststoreCertificatePassword = sslTruststoreCertificatePassword;
		}
		this.useSSL = true;
	}

	public String getSSLTruststoreLocation(){
		return(this.sslTruststoreLocation);
	}

	public String getSSLTruststorePassword(){
		return(this.sslTruststorePassword);
	}

	public String getSSLTruststoreCertificatePassword(){
		return(this.sslTruststoreCertificatePassword);
	}
	
	//Convenience function to convert String to Int, -1 if it is not a number
	public static int convertStringPortToInt(String portStr){
		int port = -1;
		try{
			port = Integer.parseInt(portStr);
		} catch (Exception e){
		}
		return port;
	}

	public void setPassword(String pass){
		this.password = pass;
	}

	public void setUsername(String user){
		this.username = user;
	}

	public String getPassword(){
		return(this.password);
	}

	public String getUserName(){
		return(this.username);
	}

	public boolean isAuthenticationEnabled(){
		return(this.authenticate);
	}

	public boolean isSSLEnabled() {
		return(this.useSSL);
	}

	/**
	 * 
	 * Sets the hostname for this connection. If the hostname is valid, it will return true. Setting the hostname changes
	 * the hostname and displayable hostname. If the host refers to this machine, inclusion of "localhost" means that this
	 * connection properties will be marked as referring to this machine, and "localhost (hostname)" will be displayable
	 * hostname. 
	 * 
	 * If a String contains white space, then it only takes the first token. If there are
	 * no valid characters ignoring whitespace, then the hostname is considered invalid.
	 * 
	 * @param host
	 * @return true if hostname is valid, false otherwise
	 */
	public boolean setHostname(String host) {
		// An invalid host leaves every field unchanged and returns false.
		if (!isHostValid(host)) {
			return false;
		}
		
		// Keeps only the first whitespace-separated token, so " myhost extra" becomes "myhost".
		String newhost = host.trim().split("\\s")[0]; //$NON-NLS-1$
		// Matching ignores case, so "LocalHost" counts too. The stored hostname becomes the
		// machine's real name, and the displayable name becomes "localhost (name)".
		if (LOCALHOST.equalsIgnoreCase(newhost)) {
			isLocalhost = true;
			try {
				InetAddress addr = InetAddress.getLocalHost();
				hostname = addr.getHostName();
				StringBuffer displayName = new StringBuffer(LOCALHOST);
				displayName.append(" ("); //$NON-NLS-1$
				displayName.append(hostname);
				displayName.append(")"); //$NON-NLS-1$
				displayableHostname = displayName.toString();
			} catch(UnknownHostException e){
				hostname = newhost;
				displayableHostname = newhost;
			}
		} else {
			isLocalhost = false;
			hostname = newhost;
			displayableHostname = newhost;
		}
		return true;
	}

	/*
	 * Port is considered valid if it has an int value between 0 and 65535
	 */
	public boolean setPort(int potentialPort) {
		boolean portValid = isPortValid(potentialPort);
		if (portValid) {
			port = potentialPort;
		}
		return portValid;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}

	public String getHostName() {
		return hostname;
	}
	
	public String getEmailAddress() {
		return emailAddress;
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

	/**
	 * Saves the connection preferences for the given connection type
	 */
	public void writePreferences(ConnectionType type) {
		preferenceHelper.setHostName(hostname, type);
		preferenceHelper.setPort(port, type);
		preferenceHelper.setDoAutoScan(scan);
		preferenceHelper.setOrgName(org_name, type);
		preferenceHelper.setEmailAddress(emailAddress, type);
		preferenceHelper.setBlueMixApp(blueMixApplication, type);
		preferenceHelper.setBlueMixSpace(spaceName, type);
	}

	private boolean isPortValid(int potentialPort) {
		// Accepts 0 to 65535 inclusive.
		if (potentialPort >= 0 && potentialPort <= 65535) {
			return true;
		}
		return false;
	}

	private boolean isHostValid(String potentialHost) {
		if (potentialHost == null) {
			return false;
		}
		// Rejects null, empty and whitespace-only strings; any other text passes without
		// resolution.
		if (potentialHost.trim().equals(EMPTY_STRING)){
			return false;
		}
		return true;
	}

	/**
	 * returns true if the hostname is valid, false otherwise.
	 * @param hostname
	 * @return whether the hostname is valid
	 */
	public boolean validateHostName(final String hostname) {
		
		try {
			// Check the host name
			InetAddress.getByName(hostname);
			return true;

		} catch (UnknownHostException e1) {
			/* That didn't resolve, so try the address as a URL instead.
			 */

			try {	
				// Attempt to construct a URL with the current address
				URL url = new URL(hostname);

				// connect to make sure the URL is reachable
				url.openConnection().connect();

				return true;
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}

			return false;
		}
	}

	public void setSelectedPort(int selectedPort) {
		this.selectedPort  = selectedPort;
	}

	public int getSelectedPort() {
		return this.selectedPort;
	}

	public void setRetry(boolean retry) {
		this.retry  = retry;
	}

	public boolean shouldRetry() {
		return retry;
	}

	public void setAuthenticationEnabled(boolean enabled){
		this.authenticate = enabled;
	}

	public void setSSLEnabled(boolean enabled){
		this.useSSL = enabled;
	}

	public String[] getRecentHosts(ConnectionType type) {
		return preferenceHelper.getRecentHosts(type);
	}

	/**
	 * Constant for every instance; see NUMBER_PORTS_TO_SCAN.
	 */
	public int getNumPortsToScan() {
		return NUMBER_PORTS_TO_SCAN;
	}

	public void setEmailAddress(String emailAddress){
		this.emailAddress = emailAddress;
	}

	public String getOrg_name() {
		return org_name;
	}

	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	public String getBlueMixApplication() {
		return blueMixApplication;
	}

	public void setBlueMixApplication(String blueMixApplication) {
		this.blueMixApplication = blueMixApplication;
	}

      public void setSpaceName(String sname) {
                spaceName = sname;
        }

        public String getSpaceName(){
                return spaceName;
        }

      public int getBlueMixport() {
                return blueMixPort;
        }

        public void setBlueMixPort(int blueMixport){
                this.blueMixPort = blueMixport;
        }




	
}
