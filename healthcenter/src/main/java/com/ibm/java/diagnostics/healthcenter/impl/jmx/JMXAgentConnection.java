/*
 * Represents a Health Center agent reached over JMX, holding its host, its port and an MBean
 * proxy. The constructor asks the agent through the proxy whether clients are already connected.
 * startSession records the session id the agent returns, and isEqual matches connections by type,
 * host and port. A null proxy marks a stub connection, as built by JMXAgentConnectionManager: it
 * is never reported as in use, and startSession on it returns false.
 */
package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.AgentConnectionImpl;

import java.lang.reflect.UndeclaredThrowableException;

public class JMXAgentConnection extends AgentConnectionImpl {

    private static final int UNSET = -1;
    private final HealthCenterMBean healthCenterMbean;
    /**
     * Stays -1 until a call to startSession succeeds.
     */
    private int sessionId = UNSET;

    public JMXAgentConnection(String host, int port, HealthCenterMBean healthCenterMBean) {
    	hostName = host;
    	this.port = port;
    	healthCenterMbean = healthCenterMBean;
    	
        if (healthCenterMBean != null){
        	try {
        		// This is a remote call through the MBean proxy and may fail
        		isAgentAlreadyInUse = healthCenterMbean.isClientsConnected();
        	} catch (UndeclaredThrowableException e) {
        		// treat the agent as not in use if the remote call failed
        		isAgentAlreadyInUse = false;
        	}        	
        } else {
        	isAgentAlreadyInUse = false;
        }
    }
    
    public HealthCenterMBean getProxy() {
        return healthCenterMbean;
    }

    public boolean startSession() {
        boolean isConnected;

        HealthCenterMBean proxy = getProxy();

        if (proxy == null) {
            isConnected = false;
        } else {
            try {
                // Any exception from the remote call leaves sessionId unchanged and makes this
                // method return false.
                sessionId = proxy.startSession();
                isConnected = true;
            } catch (Exception e) {
                isConnected = false;
            }
        }

        return isConnected;
    }
    
    public int getSessionId() {
        return sessionId;
    }
    
    public ConnectionType getConnectionType() {
    	return ConnectionType.JMX;
    }
    
    @Override
    public boolean isEqual(AgentConnection agentConnection) {
    	boolean rc;
    	
    	// Session and description are ignored, so two JMX connections to host "a" on port 1887 are
    	// equal even with different session ids. A null hostName here would throw
    	// NullPointerException.
    	if(agentConnection instanceof JMXAgentConnection && hostName.equals(agentConnection.getHostname()) &&
    			port == agentConnection.getPortNumber()){
    		rc = true;
    	}else{
    		rc = false;
    	}
    	
		return rc;
	}
}
