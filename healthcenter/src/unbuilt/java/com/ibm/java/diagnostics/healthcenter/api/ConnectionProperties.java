package com.ibm.java.diagnostics.healthcenter.api;

/**
 * Contains all the properties required for this API to connect to an agent.
 * <p>
 * <strong>Basic authentication properties: </strong>
 *      <ul>
 *      <li> <code>port</code> - The port to connect to. The argument type of this parameter is <code>int</code> and the default value is <code>1972</code> <p></li>
 *      <li> <code>hostname</code> - The machine running the target VM. The argument type of this parameter is <code>String</code> and the default value is <code>localhost</code> <p></li>
 *      </ul>
 *      
 * <strong>SSL authentication properties: </strong>
 *      <ul>
 *      <li> <code>sslTruststoreCertificatePassword</code> - The password for the SSL certificate. The argument type of this parameter is <code>String</code> <p></li>
 *      <li> <code>sslTruststoreLocation</code> - The location of the SSL truststore on disk. The argument type of this parameter is <code>String</code> <p></li>
 *      <li> <code>sslTruststorePassword</code> - The password for the SSL truststore. The argument type of this parameter is <code>String</code> <p></li>
 *      </ul>
 *      
 * <strong>JMX authentication properties: </strong>
 *      <ul>
 *      <li> <code>jmxUsername</code> - The username for JXM authentication. The argument type of this parameter is <code>String</code> <p></li>
 *      <li> <code>jmxPassword</code> - The password for JXM authentication. The argument type of this parameter is <code>String</code> <p></li>
 *      </ul>
 * 
 */
public class ConnectionProperties {
    
    /**
     * The name of the machine on which the target agent is running.
     */
    private String hostname = "localhost"; 
    
    /**
     * The port number that the target agent is running on.
     */
    private int port = 1972;
    
    /**
     * The location on disk where the trust store used for SSL can be found.
     */
    private String sslTruststoreLocation;
    
    /**
     * The password for the trust store used for SSL.
     */
    private String sslTruststorePassword;
    
    /**
     * The password used to protect the trust store, or the specific certificate.
     */
    private String sslTruststoreCertificatePassword;
    
    /**
     * The username used for JMX authentication.
     */
    private String jmxUsername;
    
    /**
     * The password used for JMX authentication.
     */
    private String jmxPassword;
    
    /**
     * The auth flags are set as side effects of the setters and are never cleared, so setting null
     * still switches a mode on.
     */
    private boolean useJXMAuth = false;
    private boolean useSSLAuth = false;
    
    /**
     * The default constructor of ConnectionProperties. The port and hostname
     * keep their default values.
     */
    public ConnectionProperties() {
    }
    
    /**
     * Constructor used to set both the hostname and port of the
     * machine this API will connect to.
     * 
     * @param hostname The host name of the machine running an IBM runtime with an agent
     * @param port     The port that this API will connect to on the remote machine
     */
    public ConnectionProperties(final String hostname, final int port) {
        // Goes through the setters so any later logic in them also applies to values given here.
        setHostname(hostname);
        setPort(port);
    }
    
    /**
     * Returns the host name of the target <code>Object</code>. If not
     * set, it is the default value of <code>localhost</code>.
     * 
     * @return The hostname of the target <code>Object</code>
     */
    public String getHostname() {
        return hostname;
    }
    
    /**
     * Sets the host name of the target <code>Object</code>. You may want to execute
     * this method if you wish to connect to a different machine on the network
     * from which this API is being run on.
     * 
     * @param hostname The hostname of a machine running a VM with this agent running on it
     */
    public void setHostname(final String hostname) {
        this.hostname = hostname;
    }
    
    /**
     * Returns the port that this API will attempt to connect to when connecting
     * to a remote agent. If not set, it is the default value of <code>1972</code>.
     * 
     * @return The port this API will attempt to connect to
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the port that will be used when connecting to a remote agent.
     * 
     * @param port Sets the port that the API will attempt to connect to on
     *             the remote <code>Object</code>
     */
    public void setPort(final int port) {
        this.port = port;
    }
    
    /**
     * 
     * @return The location of the truststore to be used in order to connect via SSL
     */
    public String getSSLTruststoreLocation() {
        return sslTruststoreLocation;
    }
    
    /**
     *
     * @param sslTruststoreLocation The location of the truststore to be used in order to connect via SSL
     */
    public void setSSLTruststoreLocation(final String sslTruststoreLocation) {
        this.sslTruststoreLocation = sslTruststoreLocation;
        // Setting any one of the three SSL fields is enough to select SSL authentication.
        useSSLAuth = true;
    }
    
    /**
     * 
     * @return The password for the truststore to be used in order to connect via SSL
     */
    public String getSSLTruststorePassword() {
        return sslTruststorePassword;
    }
    
    /**
     *
     * @param sslTruststorePassword The password for the truststore to be used in order to connect via SSL
     */
    public void setSSLTruststorePassword(final String sslTruststorePassword) {
        this.sslTruststorePassword = sslTruststorePassword;
        useSSLAuth = true;
    }
    
    /**
     * 
     * @return The password for the certificate to be used in order to connect via SSL (if different to those supplied in the truststore)
     */
    public String getSSLTruststoreCertificatePassword() {
        return sslTruststoreCertificatePassword;
    }
    
    /**
     *
     * @param sslTruststoreCertificatePassword The password for the certificate to be used in order to connect via SSL (if different to those supplied in the truststore)
     */
    public void setSSLTruststoreCertificatePassword(final String sslTruststoreCertificatePassword) {
        this.sslTruststoreCertificatePassword = sslTruststoreCertificatePassword;
        useSSLAuth = true;
    }
    
    /**
     * 
     * @return The JMX username to be used in order to connect via JMX authentication
     */
    public String getJmxUsername() {
        return jmxUsername;
    }
    
    /**
     *
     * @param jmxUsername The JMX username to be used in order to connect via JMX authentication
     */
    public void setJmxUsername(final String jmxUsername) {
        this.jmxUsername = jmxUsername;
        // Only the username setter, not the password setter, switches JMX authentication on.
        useJXMAuth = true;
    }
    
    /**
     * 
     * @return The JMX password to be used in order to connect via JMX authentication
     */
    public String getJmxPassword() {
        return jmxPassword;
    }
    
    /**
     * 
     * @param jmxPassword The JMX password to be used in order to connect via JMX authentication
     */
    public void setJmxPassword(final String jmxPassword) {
        // Setting only the password leaves JMX authentication off until the username is set.
        this.jmxPassword = jmxPassword;
    }
    
    /**
     * True once the username has been set.
     */
    public boolean isUseJXMAuth() {
        return useJXMAuth;
    }
    
    /**
     * True once any SSL truststore or certificate setter has been called.
     */
    public boolean isUseSSLAuth() {
        return useSSLAuth;
    }
}
