/*
 * Connects the marshaller to a Health Center MBean in an MBean server of this JVM. spawnSources
 * builds a proxy to the MBean, starts one session on it, and registers a JMX source plus its
 * configuration source for each live source the MBean reports. Every source shares that proxy and
 * session id. Destroying the connection does nothing here.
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
import java.util.List;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Operations for managing a local JMX based connection.
 */
public class LocalJMXConnectionDataImpl extends ConnectionDataImpl {
	
	private static final String  MBEAN_OBJECT_NAME = "IBM:type=HCMBeanServer"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(
			LocalJMXConnectionDataImpl.class);


	/**
	 * Lets subclasses pass their own connection name to the base class instead of "JMX".
	 */
	protected LocalJMXConnectionDataImpl(String name) {
		super(name);
	}


	/**
	 *  Initializes a JMX Connection
	 */
	public LocalJMXConnectionDataImpl() {
		super("JMX"); //$NON-NLS-1$
	}


	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.JMX;
	}


	/**
	 * @param marshaller Marshaller for the data
	 * @return Returns a Boolean value to indicate if the Source was spawned or not 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean spawnSources(Marshaller marshaller) {
		
		// findMBeanServer(null) lists every server registered with MBeanServerFactory in this JVM,
		// and the first one is used.
		MBeanServer mbs = MBeanServerFactory.findMBeanServer(null).get(0);
		HealthCenterMBean mxbeanProxy = null; 
		try {
			// Builds a typed proxy for the object name above; the final true also makes the proxy
			// a notification broadcaster.
			mxbeanProxy = MBeanServerInvocationHandler.newProxyInstance(mbs, 
					new ObjectName(MBEAN_OBJECT_NAME), 
					HealthCenterMBean.class, true);
		} catch (MalformedObjectNameException e1) {
			TRACE.warning(e1.toString());
			
		} catch (NullPointerException e) {
			TRACE.warning(e.toString());
		}
		// Without a proxy no sources can be made, so failure is reported; both caught exceptions
		// end here.
		if (mxbeanProxy == null) return false;
		
		// The session starts before the source list is read, and its id goes to every source
		// created below.
		int sessionId = mxbeanProxy.startSession();
		List sourcesList =  mxbeanProxy.getLiveSourceDetails();

		if (sourcesList!= null) {
			// Index i is each source's position in sourcesList, which the source keeps; a null or
			// empty list adds nothing but still returns true.
			for(int i=0; i<sourcesList.size();i++) {
				//setup a source for this live source

				JmxSourceImpl source = new JmxSourceImpl(mxbeanProxy, i, sessionId, this, sourcesList, marshaller);
				marshaller.addSource(source);
				//get config source
				marshaller.addSource(source.spawnConfigurationSource());
			
			}
		}
		
		
		StatusManager.setSources(MessageFormat.format(Messages.getString("AgentConnection.connected.to"), getDetails())); //$NON-NLS-1$
		return true;	
	}


	@Override
	public void destroyConnection() {
		// NOOP
		
	}

}
