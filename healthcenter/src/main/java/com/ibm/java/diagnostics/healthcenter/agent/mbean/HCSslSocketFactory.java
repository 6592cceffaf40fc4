package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holds the trust store settings for the agent's SSL connections (set once per process with
 * setSSLValues) and makes SSL contexts from key and trust stores.
 */
public class HCSslSocketFactory {

	private static String trustStore;
	private static String trustStorePassword;
	private static String trustStoreCertificatePassword;

	public static synchronized void setSSLValues(String store, String password, String certificatePassword) {
		trustStore = store;
		trustStorePassword = password;
		trustStoreCertificatePassword = certificatePassword;
	}

	/**
	 * @return a socket factory that trusts the certificates of the trust store set by
	 *         setSSLValues (and presents its key, if it holds one)
	 */
	static synchronized SSLSocketFactory getSocketFactory() throws IOException {
		// Synchronized with setSSLValues so the three values are read as one set. A new context is
		// built on every call, rereading the store file.
		return createContext(trustStore, trustStorePassword, trustStoreCertificatePassword).getSocketFactory();
	}

	/**
	 * An SSL context whose keys and trusted certificates come from one key store file (JKS or
	 * PKCS12); a null store gives the JVM's defaults.
	 */
	static SSLContext createContext(String store, String password, String certificatePassword) throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			if (store == null) {
				// Null managers and random mean the JVM's default key managers, trust managers and
				// SecureRandom.
				context.init(null, null, null);
				return context;
			}
			char[] storePass = password == null ? null : password.toCharArray();
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = new FileInputStream(store);
			try {
				keyStore.load(in, storePass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// With no certificate password, the key password falls back to the store password.
			kmf.init(keyStore, certificatePassword == null ? storePass : certificatePassword.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same store supplies the trusted certificates, so a peer is trusted only if its
			// certificate or issuer is in it.
			tmf.init(keyStore);
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException e) {
			// Failures from the security APIs, such as an unknown algorithm or an unreadable
			// certificate, are wrapped so callers handle one exception type.
			throw new IOException(e);
		}
	}
}
