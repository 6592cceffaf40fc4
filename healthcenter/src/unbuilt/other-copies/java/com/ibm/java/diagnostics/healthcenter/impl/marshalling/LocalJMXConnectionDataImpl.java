/*
 * Looks up the MBean servers in the current JVM, takes the first one, and builds a
 * HealthCenterMBean proxy for a fixed object name. It starts a session on that proxy and registers
 * a JmxSourceImpl and its configuration source with the marshaller for each live source
 * description. It returns false when no server is found or no proxy is built. Only the no-argument
 * constructor marks the connection alive.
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

@SuppressWarnings("nls")
public class LocalJMXConnectionDataImpl extends ConnectionDataImpl {

	/**
	 * spawnSources builds its proxy against this name, so calls only reach a bean registered under
	 * exactly this name.
	 */
	private static final String MBEAN_OBJECT_NAME = "IBM:type=HCMBeanServer"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace( LocalJMXConnectionDataImpl.class );


	/**
	 * Unlike the public constructor, this one leaves isConnectionAlive at its inherited value.
	 */
	protected LocalJMXConnectionDataImpl( final String details ){
		super( details );
	}

	public LocalJMXConnectionDataImpl(){
		super( "JMX" );
		this.isConnectionAlive = true;
	}

	@Override
	public ConnectionType getConnectionType(){
		return ConnectionType.JMX;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean spawnSources(final Marshaller dataMarshaller) {
		// A null agent id asks for every MBean server in this JVM; servers after the first are
		// ignored.
		final ArrayList<MBeanServer> mServers = (ArrayList<MBeanServer>) MBeanServerFactory.findMBeanServer(null);
		if(( mServers != null) && !mServers.isEmpty()){
			final MBeanServer mbs = mServers.get(0);

			HealthCenterMBean proxy = null;
			try {
				final ObjectName name = new ObjectName(MBEAN_OBJECT_NAME);
				// Creating the proxy does not check that the MBean exists, so a missing bean only
				// shows up when startSession is called.
				proxy = MBeanServerInvocationHandler.newProxyInstance(mbs, name, HealthCenterMBean.class, true);
			} catch (final MalformedObjectNameException e) {
				TRACE.warning(e.toString());
			} catch (final NullPointerException e) {
				TRACE.warning(e.toString());
			}

			if( proxy == null ){
				return false;
			}

			// This one session id is shared by every source created in the loop.
			final int sessionId = proxy.startSession();
			final List<Map<String,String>> liveSourceData = proxy.getLiveSourceDetails();
			if (liveSourceData != null){
				for (int i = 0; i < liveSourceData.size(); i++) {
					final JmxSourceImpl source = new JmxSourceImpl( proxy, i, sessionId, this, liveSourceData, dataMarshaller );
					dataMarshaller.addSource( source );
					dataMarshaller.addSource(source.spawnConfigurationSource());
				}
			}

			final String attempting = Messages.getString( "AgentConnection.connected.to" );
			final String connectionMessage = MessageFormat.format( attempting, getDetails());
			StatusManager.setSources( connectionMessage );
			return true;
		}
		// With no MBean server, nothing is registered and the status message is left untouched.
		return false;
	}

	@Override
	public void destroyConnection() {
		this.isConnectionAlive = false;
	}

}
