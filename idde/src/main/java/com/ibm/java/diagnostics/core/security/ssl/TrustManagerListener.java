/*
 * Callback that decides whether a rejected server certificate chain is accepted.
 */
package com.ibm.java.diagnostics.core.security.ssl;

import java.security.cert.X509Certificate;

public interface TrustManagerListener {

	public enum Answer {accept, acceptPermenantly,reject;}

	Answer accept(X509Certificate[] chain, String authType);

}
