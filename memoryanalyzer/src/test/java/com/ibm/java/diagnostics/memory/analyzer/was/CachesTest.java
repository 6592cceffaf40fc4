/*
 * Builds one WAS heap with a dynamic cache and an EJB container cache, then checks the rows
 * printed by was_cache_analysis and dynacache_entries. The dynamic cache holds three entries
 * chained through Cache$Element next links from a single table slot. h.cls declares a class with
 * its superclass and fields, with primitive fields written as type and name. The second test
 * builds its own heap holding only the EJB cache.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The dynamic cache (its caches and entries) and the EJB container's caches. */
class CachesTest {
	static WasHeap h;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		h.cls("com.ibm.ws.cache.CacheEntry", "java.lang.Object", "id", "value", "int priority", "int inactivity",
				"int timeLimit", "long timeStamp", "boolean persistToDisk", "boolean useBatch", "int sharingPolicy");
		h.cls("com.ibm.ws.cache.Cache$Element", "java.lang.Object", "key", "object", "next");
		// next starts at 0, which ends the chain. Each element points at the one made before it,
		// so the table's first slot leads to all three, newest first.
		long next = 0;
		for (int i = 0; i < 3; i++) {
			// Entry i holds a byte array of 100 * (i + 1) bytes, so the last entry, i = 2, holds
			// byte[300].
			long entry = h.obj("com.ibm.ws.cache.CacheEntry", "id", "/orders/" + i, "value", h.bytes(new byte[100 * (i + 1)]),
					"priority", 1, "timeLimit", 300, "sharingPolicy", 2);
			next = h.obj("com.ibm.ws.cache.Cache$Element", "key", "/orders/" + i, "object", entry, "next", next);
		}
		// The table has two slots: the head of the chain and 0.
		long table = h.obj("com.ibm.ws.cache.CacheHashtable", "table", h.array("com.ibm.ws.cache.Cache$Element[]", next, 0), "size", 3);
		long config = h.obj("com.ibm.ws.cache.CacheConfig", "cacheSize", 2000, "enableDiskOffload", false, "cacheNameNonPrefixed", "baseCache");
		h.root(h.obj("com.ibm.ws.cache.Cache", "cacheName", "baseCache", "cacheNameNonPrefixed", "baseCache",
				"cacheConfig", config, "entryHashtable", table));
		long limits = h.obj("com.ibm.ejs.util.cache.LimitStrategy", "softLimit", 2000, "hardLimit", 4000);
		h.root(h.obj("com.ibm.ejs.util.cache.Cache", "ivName", "EJB Cache", "numObjects", 7, "limitStrategy", limits,
				"evictionStrategy", h.obj("com.ibm.ejs.util.cache.SweepLruEvictionStrategy")));
		h.finish();
	}

	@Test
	void cachesAndTheirEntries() throws Exception {
		String caches = h.run("was_cache_analysis");
		// Name, the 3 entries, the cacheSize of 2000 and "disabled" from enableDiskOffload false.
		assertTrue(caches.contains("| baseCache | 3 | 2000 | disabled |"), caches);
		// The EJB row shows numObjects, the soft and hard limits and the eviction strategy's class
		// name.
		assertTrue(caches.contains("| EJB Cache | 7 | 2000 | 4000 | com.ibm.ejs.util.cache.SweepLruEvictionStrategy |"), caches);
		String entries = h.run("dynacache_entries -cacheInstance baseCache");
		// One line per chained element, so all three links are followed.
		assertEquals(3, entries.lines().filter(l -> l.startsWith(" com.ibm.ws.cache.Cache$Element")).count(), entries);
		assertTrue(entries.contains("| baseCache | java.lang.String @ ") && entries.contains("byte[300]"), entries);
		// A cache name that matches nothing gives no entry lines, at most two lines of header.
		assertTrue(h.run("dynacache_entries -cacheInstance other").lines().count() <= 2);
	}

	@Test
	void ejsCachesWithoutWasCaches() throws Exception {
		WasHeap ejsOnly = new WasHeap(new Date());
		ejsOnly.root(ejsOnly.obj("com.ibm.ejs.util.cache.Cache", "ivName", "EJB Cache", "numObjects", 7, "limitStrategy",
				ejsOnly.obj("com.ibm.ejs.util.cache.LimitStrategy", "softLimit", 2000, "hardLimit", 4000), "evictionStrategy", null));
		String caches = ejsOnly.finish().run("was_cache_analysis");
		assertTrue(caches.contains("No WAS caches were found"), caches);
		assertTrue(caches.contains("| EJB Cache | 7 | 2000 | 4000 |"), caches);
	}
}
