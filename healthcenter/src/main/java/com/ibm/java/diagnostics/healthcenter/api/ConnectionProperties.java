package com.ibm.java.diagnostics.healthcenter.api;

/**
 * Holds the host, port, transport choice and credentials for one connection. With no setters
 * called it means localhost, port 1972, JMX transport and no authentication.
 */
public class ConnectionProperties {

	/*
	 * General connection properties
	 */
	private String hostname = "localhost";
	private int port = 1972;


	/*
	 * SSL, JMX and MQTT authentication properties 
	 */
	private String sslTruststoreLocation;

	private String sslTruststorePassword;

	private String sslTruststoreCertificatePassword;

	private String jmxUsername;

	private String jmxPassword;

	private String mqttUsername;

	private String mqttPassword;

	/**
	 * Only the JMX credential setters change this flag, and only ever to true. Nothing in this
	 * class resets it.
	 */
	private boolean useJXMAuth = false;

	private boolean useSSLAuth = false;

	/**
	 * Only the MQTT credential setters change this flag, and only ever to true.
	 */
	private boolean useMQTTAuth = false;

	private boolean useMQTTTransport = false;

	/**
	 * JMX is the default transport. The two selector methods always write both transport flags, so
	 * exactly one of them is true.
	 */
	private boolean useJMXTransport = true;

	public ConnectionProperties() {

	}
	/**
	 * Goes through the setters, so any logic later added to them also applies here.
	 */
	public ConnectionProperties(String hostname, int port) {
		/*
		 * General connection properties
		 */
		setHostname(hostname);

		setPort(port);

	}

	
	
	/*
	 * General Connection Properties Methods
	 */
	
	/**
	 * @return the hostname
	 */
	public String getHostname() {
		return hostname;
	}
	/**
	 * @param hostname the host name or IP address to use when connecting
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port the port to use when connecting
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/*
	 * SSL AUTH Connection Properties Methods
	 */
	/**
	 * @return the location of the truststore, or null if none has been set
	 */
	public String getSSLTruststoreLocation() {
		return this.sslTruststoreLocation;
	} 
	
	/**
	 * @param fileLocation the location of the truststore  
	 */
	public void setSSLTruststoreLocation(String fileLocation) {
		this.sslTruststoreLocation = fileLocation;
		// Any SSL setter turns SSL authentication on, even when passed null. The flag stays on
		// afterwards.
		useSSLAuth = true;
	}

	/**
	 * @return the truststore password from the connection properties
	 */
	public String getSSLTruststorePassword() {
		return sslTruststorePassword;
	}
	
	/**
	 * @param sslTruststorePasswrod the truststore password
	 */
	public void setSSLTruststorePassword(String sslTruststorePasswrod) {
		this.sslTruststorePassword = sslTruststorePasswrod;
		useSSLAuth = true;
	}
	/**
	 * @return the password to use for the truststore certificate
	 */
	public String getSSLTruststoreCertificatePassword() {
		return sslTruststoreCertificatePassword;
	}
	/**
	 * @param password the password to use for the truststore certificate
	 */
	public void setSSLTruststoreCertificatePassword(String password) {
		this.sslTruststoreCertificatePassword = password;
		useSSLAuth = true;
	}

	/*
	 * JMX and MQTT AUTH Connection Properties Methods
	 */
	/**
	 * @return the JMX user name
	 */
	public String getJmxUsername() {
		return jmxUsername;
	}
	/**
	 * @param jmxUsernameProperty
	 */
	public void setJmxUsername(String jmxUsernameProperty) {
		this.jmxUsername = jmxUsernameProperty;
		// Any JMX credential setter turns JMX authentication on, even for a null value.
		useJXMAuth = true;
	}
	/**
	 * @return the MQTT user name
	 */
	public String getMqttUsername() {
		return mqttUsername;
	}
	/**
	 * @param mqttUsername
	 */
	public void setMqttUsername(String mqttUsername) {
		this.mqttUsername = mqttUsername;
		// Any MQTT credential setter turns MQTT authentication on, even for a null value.
		useMQTTAuth = true;
	}
	/**
	 * @return the JMX password
	 */
	public String getJmxPassword() {
		return this.jmxPassword;
	}
	
	public void setJmxPassword(String jmxPasswordProperty) {
		this.jmxPassword = jmxPasswordProperty;
		useJXMAuth = true;
	}
	
	/**
	 * @return the MQTT password
	 */
	public String getMqttPassword() {
		return this.mqttPassword;
	}
	
	public void setMqttPassword(String mqttPasswordProperty) {
		this.mqttPassword = mqttPasswordProperty;
		useMQTTAuth = true;
	}
	
	public boolean isUseJXMAuth() {
		return useJXMAuth;
	}
	
	public boolean isUseMQTTAuth() {
		return useMQTTAuth;
	}
	public boolean isUseSSLAuth() {
		return useSSLAuth;
	}
	
	/*
	 * Methods to determine which connection method is being used
	 */
	
	/**
	 * Selects an MQTT connection
	 */
	public void setMQTTConnection() {
		// for now you can have either a MQTT or JXM connection, but not both
		useMQTTTransport = true;
		// Clearing the JMX flag keeps the two transports mutually exclusive.
		useJMXTransport = false;
	}
	
	/**
	 * Selects a JMX connection
	 */
	public void setJMXConnection() {
		// for now you can have either a MQTT or JXM connection, but not both
		useMQTTTransport = false;
		useJMXTransport = true;
	}
	
	
	
	/**
	 * Determines if the connection is supposed to be MQTT connection
	 * @return true if supposed to use MQTT, false otherwise
	 */
	public boolean isMQTTConnection() {
		return useMQTTTransport;
	}
	
	/**
	 * Determines if the connection is supposed to be JMX connection
	 * @return true if supposed to use JMX, false otherwise
	 */
	public boolean isJMXConnection() {
		return useJMXTransport;
		
	}
	
	
	
}
