/*
 * Builds an application server heap containing product info for the server and its SDK, a
 * ServerName class with a static full name, a traditional AuthCache holding a Hashtable, and a
 * Liberty authentication cache. A system property passed to WasHeap sets the authentication cache
 * size to 5000. Tests check the server overview, the product versions, the security summary and
 * the authentication cache overview.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Server overview, product versions and security of an application server heap. */
class OverviewTest {
	static WasHeap h;
	static long libertyCache;

	@BeforeAll
	static void heap() {
		// The property name and value pair given to WasHeap is expected back as the overridden
		// cache size of 5000.
		h = new WasHeap(new Date(1_700_000_000_000L), "com.ibm.websphere.security.util.authCacheSize", "5000");
		h.cls("com.ibm.websphere.product.WASProductInfo", "java.lang.Object", "m_sName", "m_sVersion", "m_sBuildDate", "m_sBuildLevel");
		h.cls("com.ibm.websphere.product.WASDirectory", "java.lang.Object", "m_sWasLocation", "m_wpiWASProductInstances");
		long base = h.obj("com.ibm.websphere.product.WASProductInfo", "m_sName", "IBM WebSphere Application Server - ND",
				"m_sVersion", "8.5.5.20", "m_sBuildDate", "5/21/21", "m_sBuildLevel", "cf202120.03");
		long sdk = h.obj("com.ibm.websphere.product.WASProductInfo", "m_sName", "IBM Java SDK", "m_sVersion", "8.0.6.26");
		h.root(h.obj("com.ibm.websphere.product.WASDirectory", "m_sWasLocation", "/opt/IBM/WebSphere/AppServer",
				"m_wpiWASProductInstances", h.array("com.ibm.websphere.product.WASProductInfo[]", base, sdk)));
		// A static field, not an instance field. The Java literal holds single backslashes, and
		// the overview reports both the full name and server1, its last segment.
		h.clsWithStatics("com.ibm.websphere.runtime.ServerName", "java.lang.Object", new Object[] { "fullName", "cell01\\node01\\server1" });
		h.cls("com.ibm.ws.security.auth.AuthCache", "java.lang.Object", "table");
		h.cls("java.util.Hashtable", "java.lang.Object", "table", "int count");
		// Three slots, with 0 as an empty slot, and count set to 2.
		long subjects = h.array("java.util.Hashtable$Entry[]", h.obj("java.lang.Object"), h.obj("java.lang.Object"), 0);
		h.root(h.obj("com.ibm.ws.security.auth.AuthCache", "table", h.obj("java.util.Hashtable", "table", subjects, "count", 2)));
		// a Liberty authentication cache: two subjects in the primary table
		h.cls("com.ibm.ws.security.authentication.internal.cache.Alarm", "java.lang.Object", "long timeout");
		long subject1 = h.obj("javax.security.auth.Subject"), subject2 = h.obj("javax.security.auth.Subject");
		long primary = h.map(h.str("token-1"), h.obj("com.ibm.ws.security.authentication.internal.cache.Cache$Entry", "value", subject1),
				h.str("token-2"), h.obj("com.ibm.ws.security.authentication.internal.cache.Cache$Entry", "value", subject2));
		libertyCache = h.obj("com.ibm.ws.security.authentication.internal.cache.Cache", "entryLimit", 1000, "primaryTable", primary,
				"alarm", h.obj("com.ibm.ws.security.authentication.internal.cache.Alarm", "timeout", 1_200_000L));
		// Rooted so that the Liberty cache and its primary table of two entries stay reachable.
		h.root(libertyCache);
		h.finish();
	}

	@Test
	void overviewNamesTheServerAndItsProducts() throws Exception {
		String overview = h.run("supplement_was_overview");
		assertTrue(overview.contains("IBM WebSphere Application Server - ND | 8.5.5.20 | 5/21/21 | cf202120.03 | /opt/IBM/WebSphere/AppServer"), overview);
		assertTrue(overview.contains("Server Name | server1") && overview.contains("Full Server Name | cell01\\node01\\server1"), overview);
		assertTrue(overview.contains("Bit Mode | 64 bit"), overview);
		String versions = h.run("was_versions");
		assertTrue(versions.contains("IBM Java SDK | 8.0.6.26"), versions);
	}

	@Test
	void securityCountsTheAuthenticationCache() throws Exception {
		String security = h.run("was_security");
		assertTrue(security.contains("Number of Subjects in Authentication Cache | 3"), security);
		assertTrue(security.contains("Authentication Cache Size Overriden | 5000"), security);
		String caches = h.run("authentication_caches_overview");
		String cache = "Cache (" + h.hex(libertyCache) + ") ";
		// The expected Maximum Entries of 3000 is three times entryLimit (1000), and the Timeout
		// of 600000 is half the alarm's 1_200_000 ms.
		assertTrue(caches.contains(cache + "Maximum Entries | 3000") && caches.contains(cache + "Timeout (ms) | 600000"), caches);
		// Both entry counts equal the two tokens put in the primary table.
		assertTrue(caches.contains(cache + "Entries (primaryTable) | 2") && caches.contains(cache + "Entries | 2"), caches);
	}
}
