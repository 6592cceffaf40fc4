/*
 * Builds one shared heap at dump time NOW with a WebContainer pool of three workers and a main
 * thread, all of them GC roots. The workers' startTime fields make one worker hung for 20 minutes,
 * one busy for 1 minute, and one with startTime 0. The tests read hung_threads_list,
 * thread_pool_analysis, supplement_thread_highlights and thread_overview from this heap. A
 * separate heap checks how an inner thread class is grouped.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Thread pools, hung threads, thread highlights and the thread resolver on a web container's threads. */
class ThreadsTest {
	static final long NOW = 1_700_000_000_000L;
	static WasHeap h;
	static long hung, busy, idle, main;

	@BeforeAll
	static void heap() {
		// The dump time is NOW, so each worker's age is NOW minus its startTime. The extra
		// property pair is stored after sun.arch.data.model in the System props map.
		h = new WasHeap(new Date(NOW), "com.ibm.websphere.logging.useJULThreadID", "false");
		h.cls("java.lang.ThreadGroup", "java.lang.Object", "name");
		h.cls("java.lang.Thread", "java.lang.Object", "name", "threadGroup", "long tid");
		h.cls("com.ibm.ws.util.ThreadPool", "java.lang.Object", "name", "int poolSize_", "int minimumPoolSize_",
				"int maximumPoolSize_", "boolean growasneeded", "requestBuffer");
		// Worker extends Thread, so its objects also get name, threadGroup and tid, and this$0
		// links each worker to its pool.
		h.cls("com.ibm.ws.util.ThreadPool$Worker", "java.lang.Thread", "this$0", "long startTime");
		h.cls("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "java.lang.Object", "sql");
		long group = h.obj("java.lang.ThreadGroup", "name", "main");
		long pool = h.obj("com.ibm.ws.util.ThreadPool", "name", "WebContainer", "poolSize_", 3, "minimumPoolSize_", 1,
				"maximumPoolSize_", 50, "growasneeded", true);
		// on one request for 20 minutes, for 1 minute, idle
		hung = worker(pool, group, 0, NOW - 20 * 60_000L);
		busy = worker(pool, group, 1, NOW - 60_000L);
		// A startTime of 0 is not reported as hung; only the first worker shows in the default
		// hung list.
		idle = worker(pool, group, 2, 0);
		// main is not a Worker, so it is counted in the main thread group's row rather than the
		// pool's row.
		main = h.obj("java.lang.Thread", "name", "main", "threadGroup", group, "tid", 1L);
		h.root(main);
		long stmt = h.obj("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "sql", "SELECT * FROM ORDERS WHERE ID = ?");
		// The stack frames and the local arrays line up by position. stmt is therefore a local of
		// the top executeQuery frame, and the caller frame has none. The highlight quotes that
		// caller frame.
		h.heap.addThreadStack(hung, List.of("at com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement.executeQuery(WSJdbcPreparedStatement.java:100)",
				"at com.acme.OrderDao.find(OrderDao.java:42)"), List.of(new long[] { stmt }, new long[0]));
		h.finish();
	}

	/**
	 * Names follow "WebContainer : n" and tid is 10 + n, so worker 1 has tid 11, shown as
	 * 0x0000000b in the overview. Each worker is rooted so the queries find it.
	 */
	static long worker(long pool, long group, int n, long startTime) {
		long w = h.obj("com.ibm.ws.util.ThreadPool$Worker", "name", "WebContainer : " + n, "threadGroup", group,
				"tid", 10L + n, "this$0", pool, "startTime", startTime);
		h.root(w);
		return w;
	}

	@Test
	void hungThreadsAreThoseLongOnOneRequest() throws Exception {
		String list = h.run("hung_threads_list");
		assertEquals(1, list.lines().filter(l -> l.startsWith(" com.ibm.ws.util.ThreadPool$Worker")).count(), list);
		// Twenty minutes is 20 * 60_000 = 1200000 ms before NOW, and the list shows it both in
		// milliseconds and in minutes.
		assertTrue(list.contains(h.hex(hung) + "  [HUNG] WebContainer : 0") && list.contains("| 1200000 | 20 minutes"), list);
		String all = h.run("hung_threads_list -showOnlyHungThreads false");
		// With the filter off, all four threads appear: the three workers and main.
		assertEquals(4, all.lines().filter(l -> l.matches(" (java.lang.Thread|com.ibm.ws.util.ThreadPool.Worker) @.*")).count(), all);
	}

	@Test
	void poolsGroupTheThreads() throws Exception {
		String pools = h.run("thread_pool_analysis");
		assertTrue(pools.contains("There are 1 hung threads:[HUNG] WebContainer : 0"), pools);
		// The pool size 3 counts the three workers, 1 and 50 are the minimum and maximum, and true
		// is growasneeded.
		assertTrue(pools.contains("| WebContainer | 3 | 3 | 1 | 50 | true | 1 | Not Available | 216 | 472"), pools);
		assertTrue(pools.contains("| main | 1 | 64 | 176"), pools);
	}

	@Test
	void innerThreadClassesAreGroupedByTheirThreadGroup() throws Exception {
		WasHeap w = new WasHeap(new Date(NOW));
		w.cls("java.lang.Thread", "java.lang.Object", "name", "threadGroup", "long tid");
		w.cls("com.acme.Server$1", "java.lang.Thread", "this$0");
		long group = w.obj("java.lang.ThreadGroup", "name", "main");
		w.root(w.obj("com.acme.Server$1", "name", "listener", "threadGroup", group, "tid", 2L, "this$0", w.obj("com.acme.Server")));
		w.finish();
		String pools = w.run("thread_pool_analysis");
		// The anonymous thread class has a this$0 field, but its outer object is not a pool. It is
		// grouped under its thread group, and no "Not Available" column appears.
		assertTrue(pools.contains("| main | 1 |") && !pools.contains("Not Available"), pools);
	}

	@Test
	void highlightsShowTheRunningSqlAndTheThreadIds() throws Exception {
		String highlights = h.run("supplement_thread_highlights");
		assertTrue(highlights.contains("Executing SQL query (at com.acme.OrderDao.find(OrderDao.java:42))"), highlights);
		// Only the hung worker was given a stack, so each of the other three threads reports no
		// highlights.
		assertEquals(3, highlights.lines().filter(l -> l.contains("No highlights found")).count(), highlights);
		String overview = h.run("thread_overview");
		assertTrue(overview.contains(h.hex(busy) + " | WebContainer : 1 | 120 | 0x0000000b"), overview);
	}
}
