package com.ibm.java.diagnostics.healthcenter.agent.mbean;

/**
 * The RMI transport of the agent's JMX connector (agent option transport=jrmp|iiop).
 */
public enum TransportType {
	JRMP, IIOP;

	/**
	 * @return the protocol of the JMX service URL. IIOP is only used when an IIOP listener port
	 *         is given; otherwise the connector falls back to plain RMI.
	 */
	public String getJMXType() {
		// The property is read on every call, so setting or clearing it later changes the protocol
		// returned.
		if (this == IIOP && System.getProperty(HealthCenterOptionHandler.AGENT_IIOP_PORT_PROPERTY) != null) {
			return "iiop"; //$NON-NLS-1$
		}
		return "rmi"; //$NON-NLS-1$
	}
}
