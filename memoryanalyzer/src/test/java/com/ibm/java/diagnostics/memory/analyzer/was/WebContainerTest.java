/*
 * Tests the HTTP session queries on a shared heap of three in-memory sessions, held in a HashMap
 * reached from a rooted MemoryStore. A separate heap tests the web container analysis: a virtual
 * host reaches a web group and then an application through older-style maps. The application leads
 * through its session context, manager and store to a session map.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web container's hosts and applications, and the HTTP sessions in memory. */
class WebContainerTest {
	static final long NOW = 1_700_000_000_000L;
	static WasHeap h;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date(NOW));
		String session = "com.ibm.ws.session.store.memory.MemorySession";
		// Declared first so the long, int and boolean fields get those types; otherwise obj would
		// type the Long times as references.
		h.cls(session, "java.lang.Object", "_sessionId", "_appName", "_userName", "long _creationTime",
				"long _lastAccessedTime", "int _maxInactiveInterval", "boolean _isValid", "boolean isOverflow", "_attributes");
		// java.util.HashMap already exists from the constructor's system properties map, so this
		// subclass inherits its table and size fields.
		h.cls("com.ibm.ws.session.store.memory.SessionSimpleHashMap", "java.util.HashMap", "int currentSize");
		// Holds key and value addresses in alternate slots, two slots per session for three
		// sessions.
		long[] sessions = new long[6];
		for (int i = 0; i < 3; i++) {
			// Sessions 0 and 1 belong to orders and session 2 to billing, which gives the expected
			// counts of 2 and 1.
			String app = i < 2 ? "orders" : "billing";
			// Session i was created i + 1 hours and last used i minutes before NOW. The 1800
			// second interval is the expected 30 minute minimum timeout. The attributes are byte
			// arrays of 1000, 2000 and 3000 bytes.
			long s = h.obj(session, "_sessionId", "S" + i, "_appName", app, "_userName", "user" + (i % 2), "_creationTime",
					NOW - (i + 1) * 3_600_000L, "_lastAccessedTime", NOW - i * 60_000L, "_maxInactiveInterval", 1800,
					"_isValid", true, "_attributes", h.bytes(new byte[1000 * (i + 1)]));
			// Each key is a new String object holding the session id.
			sessions[2 * i] = h.str("S" + i);
			sessions[2 * i + 1] = s;
		}
		long map = h.map(sessions);
		h.cls("com.ibm.ws.session.store.memory.MemoryStore", "java.lang.Object", "_sessions");
		h.root(h.obj("com.ibm.ws.session.store.memory.MemoryStore", "_sessions", map));
		h.finish();
	}

	@Test
	void sessionsOverview() throws Exception {
		String overview = h.run("http_sessions_overview");
		assertTrue(overview.contains("Number of HTTP sessions | 3"), overview);
		assertTrue(overview.contains("Number of Unique Applications | 2"), overview);
		assertTrue(overview.contains("orders | 2") && overview.contains("billing | 1"), overview);
		assertTrue(overview.contains("Minimum Session Timeout | 30 minutes"), overview);
		String list = h.run("http_sessions_list");
		assertEquals(3, list.lines().filter(l -> l.startsWith(" com.ibm.ws.session.store.memory.MemorySession")).count(), list);
	}

	/** Maps holding their entries in elementData (as older class libraries do), from host to web group to application. */
	static long oldMap(WasHeap w, long value) {
		// The elementData array has 0, a null slot, first and one entry keyed "k" second, with
		// elementCount 1, so reading it means skipping an empty bucket.
		return w.obj("java.util.LinkedHashMap", "elementData", w.array("java.util.HashMap$Entry[]", 0,
				w.obj("java.util.HashMap$Entry", "key", w.str("k"), "value", value)), "elementCount", 1);
	}

	@Test
	void webApplicationsOfTheHosts() throws Exception {
		WasHeap w = new WasHeap(new Date(NOW));
		// Declared before use so LinkedHashMap has elementData and elementCount on top of the
		// table and size it inherits from HashMap.
		w.cls("java.util.LinkedHashMap", "java.util.HashMap", "elementData", "int elementCount");
		w.cls("com.ibm.ws.webcontainer.channel.WCChannel", "java.lang.Object", "boolean writeTypeSynch");
		// writeTypeSynch set to true gives the expected "sync" write type.
		w.root(w.obj("com.ibm.ws.webcontainer.channel.WCChannel", "writeTypeSynch", true));
		// currentSize 12 is the session count the row expects, and OverflowTabl 0 is a null
		// reference.
		long sessions = w.obj("com.ibm.ws.session.store.memory.SessionSimpleHashMap", "currentSize", 12, "OverflowTabl", 0L);
		long store = w.obj("com.ibm.ws.session.store.memory.MemoryStore", "_sessions", sessions);
		long manager = w.obj("com.ibm.ws.session.ApplicationSessionManager", "_store", store);
		long context = w.obj("com.ibm.ws.session.WsSessionContext", "_coreHttpSessionManager", manager);
		// destroyed points at a Boolean object whose value is false, which matches the "| false |"
		// column in the expected row.
		long app = w.obj("com.ibm.ws.webcontainer.webapp.WebAppImpl", "applicationName", "orders", "sessionCtx", context,
				"loader", w.obj("com.ibm.ws.classloader.CompoundClassLoader"), "destroyed", w.obj("java.lang.Boolean", "value", false));
		long group = w.obj("com.ibm.ws.webcontainer.webapp.WebGroupImpl", "name", "/orders", "subElements", oldMap(w, app));
		w.root(w.obj("com.ibm.ws.webcontainer.VirtualHostImpl", "name", "default_host", "subElements", oldMap(w, group)));
		w.finish();
		String apps = w.run("web_container_analysis");
		assertTrue(apps.contains("com.ibm.ws.webcontainer.channelwritetype | sync"), apps);
		// The row starts with the host name, then the web group name, then the application name.
		assertTrue(apps.contains("default_host | /orders | orders |") && apps.contains("| false | 12 | 0"), apps);
	}
}
