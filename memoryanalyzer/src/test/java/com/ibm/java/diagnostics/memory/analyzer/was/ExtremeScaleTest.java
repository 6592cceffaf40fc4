/*
 * Builds eXtreme Scale maps whose entries live in a ring of queue elements. Each ring hangs off a
 * FastElementList reached through a map's cacheEntries. link closes the ring in both directions
 * once all its elements exist. The shared heap holds one real map with two entries and a template
 * map. The second test builds its own heap with a ring of 9999 entries to check that map_entries
 * lists all of them.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** eXtreme Scale maps: overview of the heap they retain, the maps and their entries. */
class ExtremeScaleTest {
	static WasHeap h;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		h.cls("com.ibm.ws.objectgrid.map.BaseMap", "java.lang.Object", "mapSetName", "fullName", "name", "boolean isTemplate",
				"int mapType", "cacheEntries", "long ivLockWaitTimeout", "daddy", "int partitionId");
		h.cls("com.ibm.ws.objectgrid.util.FastElement", "java.lang.Object", "nextQueueEntry", "previousQueueEntry");
		// CacheEntry extends FastElement, so it inherits the queue links and only adds key and
		// value.
		h.cls("com.ibm.ws.objectgrid.map.CacheEntry", "com.ibm.ws.objectgrid.util.FastElement", "key", "value");
		// a circular queue: head element, two entries
		long head = h.obj("com.ibm.ws.objectgrid.util.FastElement");
		long e1 = h.obj("com.ibm.ws.objectgrid.map.CacheEntry", "key", "order-1", "value", h.bytes(new byte[4000]));
		long e2 = h.obj("com.ibm.ws.objectgrid.map.CacheEntry", "key", "order-2", "value", h.bytes(new byte[2000]));
		// The size of 2 matches the two entries that follow the head.
		long queue = h.obj("com.ibm.ws.objectgrid.util.FastElementList", "queue", head, "size", 2);
		long map = h.obj("com.ibm.ws.objectgrid.map.BaseMap", "mapSetName", "mapSet1", "fullName", "Grid1.mapSet1.Orders",
				"name", "Orders", "cacheEntries", h.obj("com.ibm.ws.objectgrid.map.CacheEntries", "collection", queue),
				"ivLockWaitTimeout", 15000L, "daddy", h.obj("com.ibm.ws.objectgrid.ObjectGridImpl", "ivTxTimeout", 30),
				"partitionId", 3);
		h.root(map);
		// A template map: the maps query must leave it out, so only one BaseMap row is expected.
		h.root(h.obj("com.ibm.ws.objectgrid.map.BaseMap", "name", "template", "isTemplate", true));
		// Linked last because each element points both forward and back, so every element must
		// exist before set is called.
		link(h, head, e1, e2);
		h.finish();
	}

	/** Links queue elements both ways in a ring. */
	static void link(WasHeap h, long... elements) {
		for (int i = 0; i < elements.length; i++) {
			h.set(elements[i], "nextQueueEntry", elements[(i + 1) % elements.length]);
			h.set(elements[i], "previousQueueEntry", elements[(i + elements.length - 1) % elements.length]);
		}
	}

	@Test
	void mapsAndTheirEntries() throws Exception {
		String maps = h.run("maps");
		assertEquals(1, maps.lines().filter(l -> l.startsWith(" com.ibm.ws.objectgrid.map.BaseMap")).count(), maps);
		// Expects 15000 from the map's lock wait timeout, 30 from the ObjectGridImpl's transaction
		// timeout, and partition 3.
		assertTrue(maps.contains("Grid1.mapSet1.Orders") && maps.contains("| 15000 | 30 | 3 |"), maps);
		String entries = h.run("map_entries");
		// Only the two CacheEntry elements are listed; the head is not.
		assertEquals(2, entries.lines().filter(l -> l.startsWith(" com.ibm.ws.objectgrid.map.CacheEntry")).count(), entries);
		String overview = h.run("wxs_overview");
		// the two maps with their entries (4000 and 2000 bytes of values) and the map class
		assertTrue(overview.contains("WXS Maps | 6768"), overview);
	}

	@Test
	void longQueueIsListedWhole() throws Exception {
		WasHeap w = new WasHeap(new Date());
		w.cls("com.ibm.ws.objectgrid.util.FastElement", "java.lang.Object", "nextQueueEntry", "previousQueueEntry");
		w.cls("com.ibm.ws.objectgrid.map.CacheEntry", "com.ibm.ws.objectgrid.util.FastElement", "key", "value");
		// a queue deeper than a call stack: head element, 9999 entries
		long[] queue = new long[10000];
		queue[0] = w.obj("com.ibm.ws.objectgrid.util.FastElement");
		for (int i = 1; i < queue.length; i++)
			queue[i] = w.obj("com.ibm.ws.objectgrid.map.CacheEntry", "key", "order-" + i);
		// A ring of 10000 elements; the walk has to come back to the head after 9999 entries.
		link(w, queue);
		w.root(w.obj("com.ibm.ws.objectgrid.map.BaseMap", "mapSetName", "mapSet1", "fullName", "Grid1.mapSet1.Orders", "name", "Orders",
				"cacheEntries", w.obj("com.ibm.ws.objectgrid.map.CacheEntries", "collection",
						w.obj("com.ibm.ws.objectgrid.util.FastElementList", "queue", queue[0], "size", 9999))));
		w.finish();
		String entries = w.run("map_entries");
		// Passes only if all 9999 entries are listed despite the ring's depth.
		assertEquals(9999, entries.lines().filter(l -> l.startsWith(" com.ibm.ws.objectgrid.map.CacheEntry")).count());
	}
}
