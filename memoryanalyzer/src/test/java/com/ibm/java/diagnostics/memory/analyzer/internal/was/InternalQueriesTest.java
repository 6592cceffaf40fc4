/*
 * Builds small WebSphere-style heaps with WasHeap and runs support queries on them by name. A
 * class is declared with cls, then objects and roots are added, and finish is called before run.
 * Addresses are longs, and hex formats them the way the output shows them. The leak test roots a
 * registry that alone holds 50 sessions of 10,000 bytes, plus one small config, so the registry is
 * the only suspect. The second test builds its own heap of notification listeners and senders, a
 * scheduled task, a thread waiting on an async read, and a resource string.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.memory.analyzer.was.WasHeap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The internal support queries: leak suspects (JSON and text) on a heap where one registry holds most of it. */
class InternalQueriesTest {
	/**
	 * A shared heap and the addresses of its registry and list, read by the assertions in
	 * leakSuspects.
	 */
	static WasHeap h;
	static long registry, list;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		// The ArrayList class is declared under AbstractList and AbstractCollection, with
		// elementData and an int size field.
		h.cls("java.util.AbstractCollection", "java.lang.Object");
		h.cls("java.util.AbstractList", "java.util.AbstractCollection");
		h.cls("java.util.ArrayList", "java.util.AbstractList", "elementData", "int size");
		long[] entries = new long[50];
		for (int i = 0; i < entries.length; i++)
			entries[i] = h.obj("com.acme.Session", "data", h.bytes(new byte[10_000]));
		list = h.list(entries);
		// The list is reached only through the registry, so the registry retains it and every
		// session.
		registry = h.obj("com.acme.SessionRegistry", "sessions", list);
		h.root(registry);
		// A second, small root keeps the registry just under the whole heap, at 99.89%.
		h.root(h.obj("com.acme.Config", "name", "small"));
		h.finish();
	}

	@Test
	void leakSuspects() throws Exception {
		// the text form first: it names the collection without the JSON query having run before
		String text = h.run("simple_leak_suspects");
		// 502472 bytes / 1024 = 490.695, which prints as 490.7 KB.
		assertTrue(text.contains("Suspect #1: com.acme.SessionRegistry @ " + h.hex(registry) + " retains 99.89% (490.7 KB)"), text);
		assertTrue(text.contains("there is a collection java.util.ArrayList @ " + h.hex(list)), text);
		JsonNode json = new ObjectMapper().readTree(h.run("leak_suspects_json"));
		assertEquals(1, json.get("SuspectsCount").asInt(), json.toString());
		JsonNode suspect = json.get("Suspects").get(0);
		assertEquals(h.hex(registry), suspect.get("Address").asText(), json.toString());
		// 50 sessions of 10,000 bytes (and their headers) in a list
		assertEquals(502472, suspect.get("RetainedHeap").asLong(), json.toString());
		assertEquals(h.hex(list), suspect.get("SuspectCollectionAddress").asText(), json.toString());
		assertEquals(50, suspect.get("SuspectCollectionSize").asInt(), json.toString());
		// a class whose static field holds the list is the suspect itself
		WasHeap w = new WasHeap(new Date());
		// The list is held by a static field, and the class's address is what the suspect line
		// must show.
		long cache = w.clsWithStatics("com.acme.Cache", "java.lang.Object", new Object[] { "entries", w.list(w.bytes(new byte[10_000])) });
		// finish returns the heap so that run can follow it. If the check fails, the message shows
		// the find_leaks output.
		assertTrue(w.finish().run("simple_leak_suspects").contains("Suspect #1: class com.acme.Cache @ " + w.hex(cache)), w.run("find_leaks"));
	}

	@Test
	void notificationsTasksAndConnections() throws Exception {
		WasHeap w = new WasHeap(new Date());
		w.cls("java.lang.Thread", "java.lang.Object", "name");
		w.cls("com.ibm.ws.management.event.ListenerId", "java.lang.Object", "long id");
		// a remote listener registered with a receiver, and a remote sender with a filter naming an MBean
		long listener = w.obj("com.acme.ClusterListener");
		// Listener id 7 ends the listener's row.
		long receiver = w.obj("com.ibm.ws.management.event.PullRemoteReceiver", "id", w.obj("com.ibm.ws.management.event.ListenerId", "id", 7L),
				"delegate", w.obj("com.ibm.ws.management.event.Delegate", "listeners", w.obj("java.util.Vector", "elementData",
						w.array("java.lang.Object[]", w.obj("com.ibm.ws.management.event.ListenerEntry", "_listener", listener)))));
		w.root(receiver);
		// The filter entry is a key in the set's backing map, and its ObjectName carries the
		// canonical name.
		long filterKey = w.obj("com.ibm.ws.management.event.FilterEntry", "info", w.obj("com.ibm.ws.management.event.FilterInfo",
				"name", w.obj("javax.management.ObjectName", "_canonicalName", "mbeanIdentifier=cells/c1,type=Server")));
		// The sender's row splits the canonical name into the type Server and the identifier
		// cells/c1.
		long sender = w.obj("com.ibm.ws.management.event.PullRemoteSender", "_filter", w.obj("com.ibm.ws.management.event.Filter", "filters",
				w.obj("java.util.Collections$SynchronizedSet", "c", w.obj("java.util.HashSet", "map", w.map(filterKey, w.obj("java.lang.Object"))))));
		w.root(w.obj("com.ibm.ws.management.event.NotificationService", "remoteSenders", w.map(w.str("s1"), sender)));
		// an eXtreme Scale task scheduled on an executor's queue
		long task = w.obj("com.acme.EvictionTask");
		// The task is wrapped four deep: FutureTask$Sync, RunnableAdapter, ScheduledRunnable, then
		// the EvictionTask, which is counted once.
		long scheduled = w.obj("java.util.concurrent.ScheduledThreadPoolExecutor$ScheduledFutureTask", "sync", w.obj("java.util.concurrent.FutureTask$Sync",
				"callable", w.obj("java.util.concurrent.Executors$RunnableAdapter", "task", w.obj("com.ibm.ws.objectgrid.thread.Executor$ScheduledRunnable", "runnable", task))));
		w.root(w.obj("java.util.PriorityQueue", "queue", w.array("java.lang.Object[]", scheduled)));
		// a thread waiting for an asynchronous read of a connection
		long thread = w.obj("java.lang.Thread", "name", "WebContainer : 1");
		w.root(thread);
		// The channel's name carries a null: prefix, which the expected row shows without.
		long future = w.obj("com.ibm.io.async.AsyncFuture", "channel", w.obj("java.lang.Thread", "name", "null:10.0.0.1:9080"));
		// The future is a local of the waitForCompletion frame, and the readAIO frame has none.
		w.heap.addThreadStack(thread, java.util.List.of("at com.ibm.io.async.AbstractAsyncFuture.waitForCompletion(AbstractAsyncFuture.java:1)",
				"at com.ibm.io.async.AioSocketIOChannel.readAIO(AioSocketIOChannel.java:2)"), java.util.List.of(new long[] { future }, new long[0]));
		// portal resource strings
		w.root(w.obj("com.acme.ResEntry", "key", "RES#portlet-1", "value", "some rendered content"));
		w.finish();
		String listeners = w.run("remote_notification_listeners");
		assertTrue(listeners.contains("com.acme.ClusterListener @ " + w.hex(listener)) && listeners.contains("| 7"), listeners);
		String senders = w.run("remote_notification_senders");
		assertTrue(senders.contains("| Server | cells/c1 | mbeanIdentifier=cells/c1,type=Server"), senders);
		assertTrue(w.run("priority_queue_runnables").contains("com.acme.EvictionTask | 1 |"), w.run("priority_queue_runnables"));
		String waits = w.run("wait_for_completion_info");
		assertTrue(waits.contains("WebContainer : 1 | Read: 10.0.0.1:9080"), waits);
		String res = w.run("find_strings_and_related_map_sizes -prefix RES#");
		// One string is found with the prefix.
		assertTrue(res.contains("1 instances of java.lang.String found that start with RES#"), res);
	}
}
