/*
 * Builds a heap with two dispatcher connection pools, a report server queue, an async context map,
 * cache settings and a cluster node, then checks the rows each query prints. Each pool reaches its
 * used connections through a process facade. The facade's affine and non-affine pools each wrap a
 * BitSet, so used connections are counted from set bits across the words of that BitSet. The
 * request queue is a LinkedList$Entry ring from a header entry, and building it needs reserve
 * before the entries are written.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Dispatcher queries on a heap holding its connection pools, queues and cache settings. */
class DispatcherQueriesTest {
	static CognosHeap heap;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// Host 9300 and maxPoolSize 8 appear in the first pool row.
		CognosHeap.Ref pool = heap.obj("com.cognos.pogo.http.ConcretePool", "host", "reports.example", "port", 9300, "maxPoolSize", 8);
		// The words 3 and 1 are binary 11 and 1, so three bits are set across two longs.
		CognosHeap.Ref used = heap.obj("java.util.BitSet", "words", heap.primitives(org.eclipse.mat.snapshot.model.IObject.Type.LONG, new long[] { 3L, 1L }));
		CognosHeap.Ref affine = heap.obj("com.cognos.pogo.http.AffinePool", "concretePool", heap.obj("com.cognos.pogo.http.UsedPool", "allocatedConnections", used));
		// Limits of 4 non-affine and 2 affine connections; this facade has no non-affine pool.
		CognosHeap.Ref facade = heap.obj("com.cognos.pogo.http.ProcessFacade", "processName", "BIBusTKServerMain", "maxNonAffineConnections", 4,
				"maxAffineConnections", 2, "affinePool", affine, "nonAffinePool", null);
		heap.obj("com.cognos.pogo.http.ConnectionPool", "concretePool", pool, "processID", 4242, "affineOnly", false, "processFacade", facade);
		// three connections used in one word of the affine set, two in two words of the other
		CognosHeap.Ref affine2 = heap.obj("com.cognos.pogo.http.AffinePool", "concretePool", heap.obj("com.cognos.pogo.http.UsedPool", "allocatedConnections",
				heap.obj("java.util.BitSet", "words", heap.primitives(org.eclipse.mat.snapshot.model.IObject.Type.LONG, new long[] { 7L }))));
		// The affine words are 7, binary 111, which gives 3 used. The non-affine words are 1 and
		// 1, one bit each, which gives 2 used.
		CognosHeap.Ref nonAffine2 = heap.obj("com.cognos.pogo.http.NonAffinePool", "concretePool", heap.obj("com.cognos.pogo.http.UsedPool", "allocatedConnections",
				heap.obj("java.util.BitSet", "words", heap.primitives(org.eclipse.mat.snapshot.model.IObject.Type.LONG, new long[] { 1L, 1L }))));
		// This pool is affine only, with limits 5 and 3, and it is the second row checked.
		heap.obj("com.cognos.pogo.http.ConnectionPool", "concretePool", heap.obj("com.cognos.pogo.http.ConcretePool", "host", "reports2.example", "port", 9301, "maxPoolSize", 6),
				"processID", 4343, "affineOnly", true, "processFacade", heap.obj("com.cognos.pogo.http.ProcessFacade", "processName", "BIBusTKServerMain",
						"maxNonAffineConnections", 5, "maxAffineConnections", 3, "affinePool", affine2, "nonAffinePool", nonAffine2));

		// a queue of two requests, linked from a header entry as the queue keeps them
		CognosHeap.Ref header = heap.reserve(), first = heap.reserve(), second = heap.reserve();
		// The header's next is the first request and its previous the second, which closes the
		// ring.
		heap.obj(header, "java.util.LinkedList$Entry", "element", null, "next", first, "previous", second);
		heap.obj(first, "java.util.LinkedList$Entry", "element", heap.obj("com.cognos.pogo.Request"), "next", second, "previous", header);
		heap.obj(second, "java.util.LinkedList$Entry", "element", heap.obj("com.cognos.pogo.Request"), "next", header, "previous", first);
		// Size 2 is the request count in the rsvp row.
		CognosHeap.Ref queue = heap.obj("java.util.LinkedList", "header", header, "size", 2);
		// The process manager's name rsvp labels the queue row.
		heap.obj("com.cognos.pogo.reportservice.ReportServerQueue", "queue", queue,
				"processList", heap.obj("com.cognos.pogo.reportservice.ProcessList", "processManager",
						heap.obj("com.cognos.pogo.reportservice.ProcessManager", "processName", "rsvp")));
		// Two conversations are in progress, so the count is 2. The thread name and the interval
		// label the row.
		heap.obj("com.cognos.pogo.async.impl.AsyncContextMap", "threadName", "AsyncCheck", "checkIntervalms", 30000L,
				"inProgressMap", heap.map("conv-1", heap.obj("com.cognos.pogo.async.Context"), "conv-2", heap.obj("com.cognos.pogo.async.Context")));

		// maxEntries 750 and the validation interval 120 below are the values the cache
		// configuration query is checked for.
		heap.obj("com.cognos.pogo.contentmanager.cache.HandlerConfig", "cacheEnabled", true, "maxEntries", 750);
		heap.obj("com.cognos.pogo.contentmanager.cache.CacheValidator", "validationInterval", 120);
		heap.obj("com.cognos.p2plb.model.CVNMap", "root", null);
		// The provider names are the keys of the set's backing map, and only the keys are checked
		// for.
		heap.obj("com.cognos.p2plb.model.ClusterNodeView", "zombie", false,
				"node_view", heap.obj("com.cognos.p2plb.model.NodeView", "nodeid", heap.obj("com.cognos.p2plb.model.NodeID", "toString", "node-a:9300")),
				"providerNames", heap.obj("java.util.HashSet", "map", heap.map("reportService", "x", "batchReportService", "x")));
		// Must follow the last obj call and come before any run.
		heap.finish();
	}

	@Test
	void poolsQueuesAndCacheSettings() throws Exception {
		String pools = heap.run("disp_connection_pool");
		// host, port, pid, process, affine only, pool size, connections, 2 words of the allocated set
		assertTrue(pools.contains("reports.example | 9300 | 4242 | BIBusTKServerMain | false | 8 | 4 | 2"), pools);

		String queues = heap.run("disp_server_queue");
		assertTrue(queues.contains("rsvp | 2"), queues);
		// The label is printed exactly as the query writes it, checkIntervalvalms included.
		assertTrue(queues.contains("AsyncCheck [checkIntervalvalms=30000] | 2"), queues);

		String cluster = heap.run("cluster_node_information");
		assertTrue(cluster.contains("node-a:9300") && cluster.contains("reportService") && cluster.contains("batchReportService"), cluster);

		String cache = heap.run("disp_content_manager_service_cache_configuration");
		assertTrue(cache.contains("750") && cache.contains("120"), cache);
	}

	@Test
	void usedConnectionsAreTheSetBits() throws Exception {
		String pools = heap.run("disp_connection_pool");
		// limits 5 and 3, then the connections used: 3 affine, 2 non-affine
		assertTrue(pools.contains("reports2.example | 9301 | 4343 | BIBusTKServerMain | true | 6 | 5 | 3 | 3 | 2"), pools);
	}
}
