/*
 * Connects to a Health Center MBean registered in an MBean server of the running JVM and turns its
 * live sources into marshaller sources. spawnSources takes the first MBean server found, builds a
 * proxy for a fixed object name and starts a session. For each live-source description it
 * registers a JmxSourceImpl and that source's configuration source with the marshaller, then posts
 * a connected status message.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Connection data focused on local connections.
 * 
 */
public class LocalConnectionDataImpl extends ConnectionDataImpl {
    
    private static final String MBEAN_OBJECT_NAME =  "IBM:type=HCMBeanServer";
    
    private static final Logger TRACE = LogFactory.getTrace(LocalConnectionDataImpl.class);
    
    protected LocalConnectionDataImpl(String path) {
        super(path);
    }
    
    /**
     * The no-argument form passes "JMX" to the superclass as the path.
     */
    public LocalConnectionDataImpl() {
        super("JMX"); //$NON-NLS-1$
    }
   
    /**
     * Returns the connection type.
     */
    public ConnectionType getConnectionType() {
        return ConnectionType.JMX;
    }

    @Override
    public boolean spawnSources(Marshaller marshaller) {
        MBeanServer mbs = null;
        // A null agent id asks MBeanServerFactory for every MBean server created in this JVM, and
        // only the first is used.
        List<MBeanServer> mServers = MBeanServerFactory.findMBeanServer(null);
        mbs = mServers.get(0);
        
        HealthCenterMBean proxy = null;
        try {
            ObjectName name = new ObjectName(MBEAN_OBJECT_NAME);
            // The proxy forwards HealthCenterMBean calls to the named MBean, and the true flag
            // makes it also implement NotificationEmitter.
            proxy = MBeanServerInvocationHandler.newProxyInstance(
                    mbs, name, HealthCenterMBean.class, true);
        } catch (MalformedObjectNameException e) {
            TRACE.warning(e.toString());
        } catch (NullPointerException e) {
            TRACE.warning(e.toString());
        }
        // Returning false tells the caller that no sources were spawned because the proxy could
        // not be built.
        if (proxy == null) {
            return false;
         }
        // Every source created below shares the session id returned by startSession.
        int sessionId=proxy.startSession();
        List<Map<String, String>> liveSourceData = proxy.getLiveSourceDetails();
        if (liveSourceData != null) {
            // Index i selects the i-th map in liveSourceData, so three maps yield three sources
            // and three configuration sources.
            for (int i = 0; i < liveSourceData.size(); i++) {
                JmxSourceImpl source = new JmxSourceImpl(proxy, i, sessionId, this, liveSourceData, marshaller);
                marshaller.addSource(source);
                marshaller.addSource(source.spawnConfigurationSource());
            }
        }
        
        String template = Messages.getString("AgentConnection.connected.to"); //$NON-NLS-1$
        String connectionMessage = MessageFormat.format(template, getDetails());
		StatusManager.setSources(connectionMessage);
        
        // True is returned even when liveSourceData was null and no source was added.
        return true;
    }
}
