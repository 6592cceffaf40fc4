/*
 * Opens URL connections and, for HTTPS, can replace the socket factory and the hostname verifier.
 * When a listener is set, the first HTTPS connection builds an SSL socket factory whose trust
 * manager asks that listener about server certificates the default checks reject. That factory is
 * then cached and reused by later connections. When a verifier is set, each connection first uses
 * its own default verifier and falls back to the supplied one. Host and principal pairs that the
 * fallback accepts are remembered in a list shared by every connection from this manager.
 */
package com.ibm.java.diagnostics.core.security.ssl;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.messages.MessageTypeSecurity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ConnectionManager {
	DelegatingTrustManager trustManager = null;



	/**
	 * Pairs a host name with the peer principal name; equality needs both strings to match, which
	 * is what List.contains relies on.
	 */
	private class HostName {
		public HostName(String hostName, String principalName) {
			this.hostName = hostName;
			this.principalName = principalName;
		}
		private String hostName;
		private String principalName;

		public boolean equals(Object o) {
			if(o instanceof HostName) {
				HostName hn = (HostName) o;
				if(hostName.equals(hn.hostName) && principalName.equals(hn.principalName)) {
					return true;
				}
			} else {
				return super.equals(o);
			}
			return false;

		}

	}

	/**
	 * Entries are only added, by the fallback verifier, so each accepted pair skips that verifier
	 * on every later connection.
	 */
	private List<HostName> trustedHostNames = new ArrayList<HostName>();

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SECURITY);
	/**
	 * The result is cast to HttpURLConnection, so a URL whose connection is not HTTP-based ends in
	 * a ClassCastException.
	 */
	public HttpURLConnection getConnection(URL url) throws IOException
	{
		URLConnection connection = null;

		connection = url.openConnection();
			//do we support https ??	
		if(connection instanceof HttpsURLConnection){ 
			if(listener != null){
				// The listener is read only when the factory is built, so a listener set after
				// that build does not change the cached factory. A null result leaves the default
				// factory in place and is retried on the next call.
				if(sslSocketFactory == null) {
					sslSocketFactory = getSocketFactory();
				}
				if(sslSocketFactory != null) {
					((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
				}
			}
			if(hostNameVerifier != null){
				// The connection's own verifier is captured before replacement, so a host it
				// accepts never reaches the cache or the fallback verifier.
				final HostnameVerifier originalVerifier = ((HttpsURLConnection) connection).getHostnameVerifier();
				((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier(){

					@Override
					public boolean verify(String hostname, SSLSession session) {
						if(originalVerifier.verify(hostname, session)) {
							return true;
						} else {
							HostName nameToVerify = null;
							try {
								// If the peer is unverified, the exception leaves nameToVerify
								// null; the fallback verifier is still asked, but its approval is
								// not remembered.
								nameToVerify = new HostName(hostname, session.getPeerPrincipal().getName());
								if(trustedHostNames.contains(nameToVerify)) {
									return true;
								}
							} catch (SSLPeerUnverifiedException e) {
							}
							if(hostNameVerifier.verify(hostname, session)) {
								if(nameToVerify != null) {
									trustedHostNames.add(nameToVerify);
								}
								return true;
							}
						}
						return false;
					}
					
				});
			}

		}
		return (HttpURLConnection) connection;

	}

	private TrustManagerListener listener = null;
	private HostnameVerifier hostNameVerifier = null;
	private SSLSocketFactory sslSocketFactory = null;
	
	private SSLSocketFactory getSocketFactory() {
		String algorithm = TrustManagerFactory.getDefaultAlgorithm();
		try {
			TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(algorithm);
			// A null KeyStore makes the factory use the platform default trust material.
			tmf.init((KeyStore)null);
			TrustManager[] tms =tmf.getTrustManagers();
			// Only the first X509TrustManager is wrapped and swapped into the array, so the
			// SSLContext uses the wrapper in its place.
			for (int i=0; i<tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					DelegatingTrustManager ctm = new DelegatingTrustManager((X509TrustManager)tms[i]);
					ctm.setListener(listener);
					tms[i] = ctm;
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, tms, null);
					return sslContext.getSocketFactory();
				}
			}
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Each failure is logged as a warning and yields null, so the connection keeps its
			// default socket factory.
			logger.log(Level.WARNING, MessageTypeSecurity.ERROR_INITIALISING_SSL.getMessage(e.getMessage()), e);
		} catch (KeyStoreException e) {
			logger.log(Level.WARNING, MessageTypeSecurity.ERROR_INITIALISING_SSL.getMessage(e.getMessage()), e);
		} catch (KeyManagementException e) {
			logger.log(Level.WARNING, MessageTypeSecurity.ERROR_INITIALISING_SSL.getMessage(e.getMessage()), e);
		}
		return null;

	}

	public void setTrustManagerListener(TrustManagerListener trustManagerListener) {
		this.listener = trustManagerListener;

	}



	public void setHostnameVerifier(HostnameVerifier hostNameVerifier) {
		this.hostNameVerifier  = hostNameVerifier;

	}

}
