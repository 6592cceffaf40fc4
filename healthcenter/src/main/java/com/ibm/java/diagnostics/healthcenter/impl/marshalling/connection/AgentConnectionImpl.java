package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;

/***** Abstract Connection implementation. ***/
/**
 * Data Provider specialist which is used to create and destroy arbitrary datasource objects. Handles
 * the common functionality between different transports.
 */
public abstract class AgentConnectionImpl implements AgentConnection {
    private static final String HOST_COLON_PORT = Messages.getString("AgentConnectionImpl.host.colon.port"); //$NON-NLS-1$

    /**
     * Plain field with no synchronization; set through setSecurityEnabled and only read back here.
     */
    private boolean isSecurityEnabled; // Say if the agent is using JMX authentication
    /**
     * Flag which stores the result of an SSL check. This check is used to inform the UI about the
     * likelihood of problems connecting due to SSL configuration
     */
    protected boolean isSSLProbablyUsed;

    /**
     * Flag which is set when authentication fails, used to check if the server was in use
     * so we can show a more informative message
     */
    protected boolean isAgentAlreadyInUse;
    /**
     * Stays -1 until a subclass assigns it, so getPortNumber and getDescription report -1 for a
     * connection that never set a port.
     */
    protected int port = -1;
    protected String hostName;
    
    // Set to false if user has tried to use incorrect username password
    private boolean isCredentialsCorrect = true;

    @Override
    public int getPortNumber() {
        return port;
    }

    @Override
    public void setSecurityEnabled(boolean securityOn) {
        this.isSecurityEnabled = securityOn;
    }

    @Override
    public boolean isSecurityEnabled() {
        return isSecurityEnabled;
    }

    @Override
    public void setSSLProbablyUsed(boolean usingSSL) {
        this.isSSLProbablyUsed = usingSSL;
    }

    @Override
    public boolean isSSLProbablyUsed() {
        return isSSLProbablyUsed;
    }

    @Override
    public boolean isAgentAlreadyInUse() {
        return isAgentAlreadyInUse;
    }

    @Override
    public String getHostname() {
        return hostName;
    }

    @Override
    public String getDescription() {
        // Port is passed as a string so MessageFormat does not apply locale grouping, e.g. 1972
        // rather than "1,972".
        return MessageFormat.format(HOST_COLON_PORT, hostName, Integer.toString(port));
    }

    @Override
    public boolean isCredentialsCorrect() {
        return isCredentialsCorrect;
    }

    @Override
    public void setIsCredentialsCorrect(boolean value) {
        isCredentialsCorrect = value;
    }
}
