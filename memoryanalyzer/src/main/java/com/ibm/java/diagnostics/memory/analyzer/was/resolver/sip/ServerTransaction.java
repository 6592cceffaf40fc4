/*
 * Binds the SIP server-transaction heap class to the shared SipTransaction name resolver.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver.sip;

import org.eclipse.mat.snapshot.extension.Subject;

@Subject(value="com.ibm.ws.sip.container.transaction.ServerTransaction")
public class ServerTransaction extends SipTransaction {
}
