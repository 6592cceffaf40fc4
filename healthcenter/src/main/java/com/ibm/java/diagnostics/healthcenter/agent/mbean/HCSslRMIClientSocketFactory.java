package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Client side of the agent's SSL RMI connections. It travels to clients inside the agent's
 * stubs, so each side uses the trust store it set with HCSslSocketFactory.setSSLValues.
 */
public class HCSslRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// Each socket gets a new SSL context, so a later setSSLValues call applies to the next
		// socket made.
		return HCSslSocketFactory.getSocketFactory().createSocket(host, port);
	}

	@Override
	public boolean equals(Object obj) {
		// All instances compare equal, since the factory holds no state of its own; the exact
		// class check keeps subclasses from matching.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
