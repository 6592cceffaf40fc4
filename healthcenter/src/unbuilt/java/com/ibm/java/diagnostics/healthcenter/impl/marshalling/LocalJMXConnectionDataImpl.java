/*
 * Connects to a Health Center MBean inside the current JVM rather than through an agent connection
 * object. spawnSources takes the first MBean server registered in this JVM, builds a
 * HealthCenterMBean proxy for a fixed object name, starts a session and registers a JmxSourceImpl
 * and its configuration source for each live source entry, then posts a connected status. The
 * public constructor marks the connection alive at once and destroyConnection marks it dead.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class LocalJMXConnectionDataImpl extends ConnectionDataImpl{

	private static final String MBEAN_OBJECT_NAME = "IBM:type=HCMBeanServer"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(LocalJMXConnectionDataImpl.class);

	/**
	 * Leaves isConnectionAlive untouched, unlike the no-argument constructor.
	 */
	protected LocalJMXConnectionDataImpl(String description) {
		super(description);
	}

	public LocalJMXConnectionDataImpl() {
		this("JMX"); //$NON-NLS-1$
		this.isConnectionAlive = true;
	}

	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}

	@Override
	public boolean spawnSources(Marshaller marshaller) {

		// A null agent id matches every MBean server registered in this JVM; only the first is
		// used.
		ArrayList<MBeanServer> mServers = MBeanServerFactory.findMBeanServer(null);
		if (mServers == null || mServers.isEmpty()) {
			return false;
		} else {
			MBeanServer mbs = mServers.get(0);
			HealthCenterMBean proxy = null;
			try {
				ObjectName beanName = new ObjectName(MBEAN_OBJECT_NAME);
				// The final true makes the proxy also implement NotificationEmitter.
				proxy = MBeanServerInvocationHandler.newProxyInstance(mbs, beanName,
								HealthCenterMBean.class, true);
			} catch (MalformedObjectNameException e) {
				// Construction failures are only traced; the null check below turns them into a
				// false result.
				TRACE.warning(e.toString());
			} catch (NullPointerException e) {
				TRACE.warning(e.toString());
			}

			if (proxy == null) {
				return false;
			}

			// The session id from this call is given to every source created below.
			int sessionId = proxy.startSession();

			List<Map<String, String>> liveSourceData = proxy.getLiveSourceDetails();
			if (liveSourceData != null) {
				for(int i=0; i< liveSourceData.size(); i++) {
					JmxSourceImpl source = new JmxSourceImpl(proxy, i, sessionId, this, liveSourceData, marshaller);
					marshaller.addSource(source);
					marshaller.addSource(source.spawnConfigurationSource());
				}
			}
			String template = Messages.getString("AgentConnection.connected.to"); //$NON-NLS-1$
			String connectionMessage = MessageFormat.format(template, new Object[] { getDetails() });
			StatusManager.setSources(connectionMessage);
		}
		// Returns true whenever a proxy was built, even if the source list is null or empty.
		return true;
	}
	
	@Override
	public void destroyConnection() {
		this.isConnectionAlive = false;
		
	}

}
