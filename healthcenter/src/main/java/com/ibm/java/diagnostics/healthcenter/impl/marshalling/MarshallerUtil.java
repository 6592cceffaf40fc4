package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXAgentConnection;

/**
 * Helpers for code that needs more than the data: the agent behind a live connection.
 */
public class MarshallerUtil {

	/**
	 * Stateless, so the one shared instance serves every caller.
	 */
	private static final MarshallerUtil INSTANCE = new MarshallerUtil();

	private MarshallerUtil() {
	}

	public static MarshallerUtil getMarshallerUtil() {
		return INSTANCE;
	}

	/**
	 * @return the information the agent gives about itself, or null when the data does not come
	 *         from a JMX connection to an agent
	 */
	public AgentInfo getAgentInfo(DataBuilder data) {
		// data must not be null. Only JMX connection data leads to an agent. Any other connection
		// type, a missing connection entry, or a missing agent connection or proxy gives null.
		DataBuilder connectionData = data.getData(JVMLabels.CONNECTION);
		if (connectionData instanceof JMXConnectionDataImpl) {
			JMXAgentConnection agentConnection = ((JMXConnectionDataImpl) connectionData).getAgentConnection();
			if (agentConnection != null) {
				HealthCenterMBean proxy = agentConnection.getProxy();
				if (proxy != null) {
					return proxy.getAgentInfo();
				}
			}
		}
		return null;
	}
}
