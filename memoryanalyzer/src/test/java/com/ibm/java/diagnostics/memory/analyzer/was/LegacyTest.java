/*
 * Builds a heap where two finalizer references, chained through next, point at a socket and a
 * stream, and a Holder references both objects. One test checks that both appear as waiting for
 * finalization, and then checks outgoing and incoming references and the trivial test_query.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** The older general queries: objects waiting for finalization, references of a set of objects. */
class LegacyTest {
	@Test
	void finalizersAndReferences() throws Exception {
		WasHeap h = new WasHeap(new Date());
		h.cls("java.lang.ref.Reference", "java.lang.Object", "referent", "next");
		h.cls("java.lang.ref.Finalizer", "java.lang.ref.Reference");
		long socket = h.obj("com.acme.PooledSocket", "host", "db.example.com");
		long stream = h.obj("com.acme.LogStream", "file", "/tmp/log");
		// This finalizer is reached only through the rooted one's next field, yet its referent
		// must still be listed.
		long second = h.obj("java.lang.ref.Finalizer", "referent", stream);
		h.root(h.obj("java.lang.ref.Finalizer", "referent", socket, "next", second));
		long holder = h.obj("com.acme.Holder", "a", socket, "b", stream);
		h.root(holder);
		h.finish();
		String finalizers = h.run("list_finalizers");
		assertTrue(finalizers.contains("com.acme.PooledSocket @ " + h.hex(socket)) && finalizers.contains("com.acme.LogStream @ " + h.hex(stream)), finalizers);
		String outgoing = h.run("show_references -objects " + h.hex(holder) + " -type OUTGOING_REFERENCES");
		// The Holder's a and b fields give two outgoing com.acme rows.
		assertEquals(2, outgoing.lines().filter(l -> l.startsWith(" com.acme.")).count(), outgoing);
		String incoming = h.run("show_references -objects " + h.hex(socket) + " -type INCOMING_REFERENCES");
		// The socket is referenced both by the Holder and by the rooted Finalizer.
		assertTrue(incoming.contains("com.acme.Holder @ " + h.hex(holder)) && incoming.contains("java.lang.ref.Finalizer @"), incoming);
		assertEquals("Hello World\n", h.run("test_query"));
	}
}
