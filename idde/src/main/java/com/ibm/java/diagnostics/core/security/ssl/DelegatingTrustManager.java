/*
 * Wraps an X509TrustManager so that rejected server certificates can still be accepted by a
 * listener. Client checks and accepted issuers go straight to the delegate.
 */
package com.ibm.java.diagnostics.core.security.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager implements X509TrustManager
{

	private X509TrustManager delegate;

	public DelegatingTrustManager(X509TrustManager delegate)
	{
		this.delegate=delegate;
	}

	TrustManagerListener listener = null;
	public void setListener(TrustManagerListener listener) {
		this.listener = listener;

	}


	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		try {
			delegate.checkClientTrusted(chain, authType);
		} catch (CertificateException ce) {
			throw ce;
		}

	}

	// The listener, if any, gets to decide on server certificates the delegate rejects

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		try {
			delegate.checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			if(listener != null){
				TrustManagerListener.Answer ans = listener.accept(chain, authType);
				switch(ans){
				case accept :
					return;
				// Treated exactly like accept: nothing is recorded here, so the listener is asked
				// again on the next rejected check.
				case acceptPermenantly :
					return;
				default :
					break;
				}
			}
			// With no listener, or a reject answer, the delegate's original exception is rethrown.
			throw ce;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return delegate.getAcceptedIssuers();
	}
}
