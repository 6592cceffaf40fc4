/*
 * Builds one shared heap with three transactions reached through the transaction table's static
 * c_transactionTable, and runs the SIP queries against it. These cover the transaction list with
 * and without the client-only filter, counts by method and by call id, the global table, paths to
 * GC roots and a transaction's resolved name. A second test uses its own heap, where a bare
 * transaction with no request is reached only from a GC root.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SIP container transactions: list, counts by method and call id, the global table, paths to roots, names. */
class SipTest {
	/**
	 * Set once by heap() before any test and used by transaction() and by the tests, so
	 * transaction() works only after h is assigned.
	 */
	static WasHeap h;
	static long invite;

	/**
	 * Assembles a transaction in the shape the queries walk. The original request wraps a message
	 * whose cseq, top and callId fields are each a one-entry header chain ending in m_next 0.
	 * These chains hold the sequence number and method, the max-forwards value, and the call id. A
	 * null branchTimeout leaves m_listener at address 0, which is a null reference; otherwise a
	 * proxy branch carrying the timeout becomes the listener.
	 */
	static long transaction(String type, long id, String method, long seq, String callId, int maxForwards, Integer branchTimeout) {
		long cseq = h.obj("com.ibm.ws.jain.protocol.ip.sip.header.CSeqHeaderImpl", "m_seqNumber", seq, "m_method", method);
		long maxFwd = h.obj("com.ibm.ws.jain.protocol.ip.sip.header.MaxForwardsHeaderImpl", "m_maxForwards", maxForwards);
		long top = h.obj("com.ibm.ws.jain.protocol.ip.sip.header.HeaderEntry", "m_header", maxFwd, "m_next", 0L);
		long callIdHeader = h.obj("com.ibm.ws.jain.protocol.ip.sip.header.CallIdHeaderImpl", "m_callId", callId);
		long message = h.obj("com.ibm.ws.jain.protocol.ip.sip.message.RequestImpl",
				"m_cseq", h.obj("com.ibm.ws.jain.protocol.ip.sip.header.HeaderEntry", "m_header", cseq, "m_next", 0L),
				"m_top", top, "m_callId", h.obj("com.ibm.ws.jain.protocol.ip.sip.header.HeaderEntry", "m_header", callIdHeader, "m_next", 0L));
		long listener = branchTimeout == null ? 0 : h.obj("com.ibm.ws.sip.container.proxy.ProxyBranchImpl", "_proxyBranchTimeOut", branchTimeout);
		return h.obj(type, "m_transactionID", id, "m_originalRequest", h.obj("com.ibm.ws.sip.container.servlets.OutgoingSipServletRequest",
				"m_message", message), "m_listener", listener);
	}

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		// The class is declared up front so m_seqNumber is a long. Otherwise obj would infer the
		// fields from the values, and a Long would become a reference.
		h.cls("com.ibm.ws.jain.protocol.ip.sip.header.CSeqHeaderImpl", "java.lang.Object", "long m_seqNumber", "m_method");
		// The client and server kinds get these fields from SipTransaction through superOf, so obj
		// fills m_transactionID and the other fields on either kind.
		h.cls("com.ibm.ws.sip.container.transaction.SipTransaction", "java.lang.Object", "long m_transactionID", "m_originalRequest", "m_listener");
		h.cls("com.ibm.ws.sip.container.transaction.ClientTransaction", "com.ibm.ws.sip.container.transaction.SipTransaction");
		h.cls("com.ibm.ws.sip.container.transaction.ServerTransaction", "com.ibm.ws.sip.container.transaction.SipTransaction");
		// Id 1, INVITE, sequence 1, max-forwards 70, call-1 and timeout 30 make the expected list
		// row "| 1 | INVITE | 1 | 70 | call-1 | 30".
		invite = transaction("com.ibm.ws.sip.container.transaction.ServerTransaction", 1, "INVITE", 1, "call-1", 70, 30);
		long ack = transaction("com.ibm.ws.sip.container.transaction.ServerTransaction", 2, "ACK", 1, "call-1", 70, null);
		long clientInvite = transaction("com.ibm.ws.sip.container.transaction.ClientTransaction", 3, "INVITE", 2, "call-2", 69, null);
		// The static starts as null because the table instance can only be made once its class
		// exists. setStatic then points it at that instance.
		h.clsWithStatics("com.ibm.ws.sip.container.transaction.TransactionTable", "java.lang.Object",
				new Object[] { "c_transactionTable", null }, "m_transactions");
		// The keys are String objects "1", "2" and "3", and map stores each pair as a node in its
		// table array.
		h.setStatic("com.ibm.ws.sip.container.transaction.TransactionTable", "c_transactionTable", h.obj(
				"com.ibm.ws.sip.container.transaction.TransactionTable", "m_transactions", h.map(h.str("1"), invite, h.str("2"), ack, h.str("3"), clientInvite)));
		h.finish();
	}

	@Test
	void transactionsAreListedAndCounted() throws Exception {
		String list = h.run("sip_transactions");
		assertTrue(list.contains("| 1 | INVITE | 1 | 70 | call-1 | 30"), list);
		// Only the client transaction, an INVITE with sequence 2, passes the filter, so exactly
		// one line matches.
		assertEquals(1, h.run("sip_transactions -onlyClientTransactions true").lines().filter(l -> l.contains("| INVITE | 2 |")).count());
		String methods = h.run("sip_transaction_method_counts");
		// Ids 1 and 3 are INVITEs and id 2 is the only ACK.
		assertTrue(methods.contains("INVITE | 2") && methods.contains("ACK | 1"), methods);
		String calls = h.run("sip_transaction_call_id_counts");
		// call-1 carries ids 1 and 2, and call-2 carries only id 3.
		assertTrue(calls.contains("call-1 | 2") && calls.contains("call-2 | 1"), calls);
		assertEquals(3, h.run("sip_global_transaction_table").lines().filter(l -> l.startsWith(" com.ibm.ws.sip.container.transaction.")).count());
		String paths = h.run("shortest_strong_paths_to_gc_roots_for_sip_transactions");
		assertTrue(paths.contains("TransactionTable"), paths);
		// The name joins the method and sequence with the proxy branch timeout, and only this
		// INVITE was given a listener.
		assertEquals(" INVITE:1 ProxyBranchTimeout: 30", ClassSpecificNameResolverRegistry.resolve(h.heap.getObject(h.heap.mapAddressToId(invite))));
	}

	@Test
	void transactionWithoutItsRequestIsListed() throws Exception {
		// This transaction has only an id, so m_originalRequest and m_listener are null. It must
		// still be listed once with id 7, and it is rooted directly because no table reaches it.
		WasHeap w = new WasHeap(new Date());
		w.cls("com.ibm.ws.sip.container.transaction.SipTransaction", "java.lang.Object", "long m_transactionID", "m_originalRequest", "m_listener");
		w.root(w.obj("com.ibm.ws.sip.container.transaction.SipTransaction", "m_transactionID", 7L));
		w.finish();
		String list = w.run("sip_transactions");
		assertEquals(1, list.lines().filter(l -> l.startsWith(" com.ibm.ws.sip.container.transaction.SipTransaction") && l.contains("| 7 |")).count(), list);
	}
}
