/*
 * Gives RMI SSL server sockets, all drawn from one SSLContext that the constructor builds once
 * from a key store through HCSslSocketFactory.createContext.
 */
package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ssl.SSLContext;

/**
 * Server side of the agent's SSL RMI connections: listens with the key of the given key store.
 */
public class HCSslRMIServerSocketFactory implements RMIServerSocketFactory {

	private final SSLContext context;

	public HCSslRMIServerSocketFactory(String keyStore, String keyStorePassword, String keyStoreCertificatePassword)
			throws IOException {
		// A null keyStore gives the JVM's default SSL setup, and a failure to load the store or
		// set up the keys is thrown as IOException.
		context = HCSslSocketFactory.createContext(keyStore, keyStorePassword, keyStoreCertificatePassword);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return context.getServerSocketFactory().createServerSocket(port);
	}

	@Override
	public boolean equals(Object obj) {
		// Two factories are equal only if they share the same context object, so two factories
		// built from the same key store still differ.
		return obj instanceof HCSslRMIServerSocketFactory && ((HCSslRMIServerSocketFactory) obj).context == context;
	}

	@Override
	public int hashCode() {
		// Uses the context's hash, so that it agrees with equals.
		return context.hashCode();
	}
}
