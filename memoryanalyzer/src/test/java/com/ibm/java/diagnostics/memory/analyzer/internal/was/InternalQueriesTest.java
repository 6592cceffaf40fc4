package com.ibm.java.diagnostics.memory.analyzer.internal.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.memory.analyzer.was.WasHeap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The support queries of 082: leak suspects (JSON and text) on a heap where one registry holds most of it. */
class InternalQueriesTest {
	static WasHeap h;
	static long registry, list;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		h.cls("java.util.AbstractCollection", "java.lang.Object");
		h.cls("java.util.AbstractList", "java.util.AbstractCollection");
		h.cls("java.util.ArrayList", "java.util.AbstractList", "elementData", "int size");
		long[] entries = new long[50];
		for (int i = 0; i < entries.length; i++)
			entries[i] = h.obj("com.acme.Session", "data", h.bytes(new byte[10_000]));
		list = h.list(entries);
		registry = h.obj("com.acme.SessionRegistry", "sessions", list);
		h.root(registry);
		h.root(h.obj("com.acme.Config", "name", "small"));
		h.finish();
	}

	@Test
	void leakSuspects() throws Exception {
		JsonNode json = new ObjectMapper().readTree(h.run("leak_suspects_json"));
		assertEquals(1, json.get("SuspectsCount").asInt(), json.toString());
		JsonNode suspect = json.get("Suspects").get(0);
		assertEquals(h.hex(registry), suspect.get("Address").asText(), json.toString());
		// 50 sessions of 10,000 bytes (and their headers) in a list
		assertEquals(502472, suspect.get("RetainedHeap").asLong(), json.toString());
		assertEquals(h.hex(list), suspect.get("SuspectCollectionAddress").asText(), json.toString());
		assertEquals(50, suspect.get("SuspectCollectionSize").asInt(), json.toString());
		String text = h.run("simple_leak_suspects");
		assertTrue(text.contains("Suspect #1: com.acme.SessionRegistry @ " + h.hex(registry) + " retains 99.89% (490.7 KB)"), text);
		assertTrue(text.contains("there is a collection java.util.ArrayList @ " + h.hex(list)), text);
	}
}
