package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;

import java.util.List;
import java.util.Map;

/**
 * The management interface of the agent's MBean (IBM:type=HCMBeanServer), as clients call it
 * over JMX or in process. Providers are addressed by their index in getLiveSourceDetails.
 */
public interface HealthCenterMBean {

	int startSession();

	List<Map<String, String>> getLiveSourceDetails();

	/**
	 * The session argument must be the value from the caller's own startSession call. Once another
	 * client starts a newer session, this and the other session-checked calls throw instead.
	 */
	byte[] getJMXData(int dataProviderIndex, int session) throws HealthCenterClientConnectedException;

	void resetJMXData(int dataProviderIndex, int session) throws HealthCenterClientConnectedException;

	void modify(int source, int session, String command, String... params)
			throws HealthCenterClientConnectedException, ProviderModificationException;

	void restartProvider(int dataProviderIndex, int session) throws HealthCenterClientConnectedException;

	boolean isClientsConnected();

	void setClientTimeout(int time);

	boolean isHardRealtimeVM();

	boolean isSoftRealtimeVM();

	AgentInfo getAgentInfo();
}
