/*
 * Fills a heap with a delivery service JDBC pool, a capacity worker, a task record and a table of
 * notice queues, then checks the text of each query. The two LinkedList queues are rings of
 * LinkedList$Entry. In each ring, a header with no element has next pointing at the first entry
 * and previous at the last, and the entries link back to the header. Reserve hands out refs before
 * the entries are written so these cycles can be formed, and finish comes after the last object.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The delivery service queries on a heap holding its connection pool, capacity workers and tasks. */
class DeliveryServiceQueriesTest {
	static CognosHeap heap;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// The same connection object is listed three times as free and once as used.
		CognosHeap.Ref connection = heap.obj("com.cognos.jsmcommon.jdbc.Connection");
		// The pool's properties include a password, and the pool output must not show its value.
		heap.obj("com.cognos.jsmcommon.jdbc.ConnectionPool", "m_props", heap.props("url", "jdbc:db2://db:50000/CS", "password", "secret"),
				"m_maxCons", 20, "m_minCons", 2,
				"m_freeConnections", heap.list(connection, connection, connection), "m_usedConnections", heap.list(connection));
		// The running task list holds one Task, which fills the last column of the capacity row.
		heap.obj("com.cognos.monitor.capacity.ResourceCapacityWorker", "m_serviceName", "deliveryService", "m_configuredCapacity", 6,
				"m_interactiveCount", 1, "m_serverGroup", "group-a",
				"m_runningTasks", heap.obj("com.cognos.monitor.capacity.Tasks", "list", heap.list(heap.obj("com.cognos.monitor.Task"))));
		// Status id 22 is expected to print as Failed.
		heap.obj("com.cognos.jsmcommon.tse.TaskRecord", "taskID", heap.obj("com.cognos.jsmcommon.UUID", "uuid", "task-77"),
				"status", heap.obj("com.cognos.jsmcommon.tse.Status", "id", 22), "serviceName", "batchReportService",
				"serviceGroup", "", "timeStamp", 5L);
		// a queue of two notices, linked from a header entry
		CognosHeap.Ref header = heap.reserve(), first = heap.reserve(), second = heap.reserve();
		// The header has a null element; its next is the oldest entry and its previous the newest.
		heap.obj(header, "java.util.LinkedList$Entry", "element", null, "next", first, "previous", second);
		heap.obj(first, "java.util.LinkedList$Entry", "element", heap.obj("com.cognos.jsmcommon.tse.NCTask", "dateEntered", 1000L), "next", second, "previous", header);
		heap.obj(second, "java.util.LinkedList$Entry", "element", heap.obj("com.cognos.jsmcommon.tse.NCTask", "dateEntered", 2000L), "next", header, "previous", first);
		// and a queue of one notice, whose header's next and previous are that one entry
		CognosHeap.Ref onlyHeader = heap.reserve(), only = heap.reserve();
		// In a queue of one, both links of the header lead to the single entry, so the youngest
		// and oldest times are equal.
		heap.obj(onlyHeader, "java.util.LinkedList$Entry", "element", null, "next", only, "previous", only);
		heap.obj(only, "java.util.LinkedList$Entry", "element", heap.obj("com.cognos.jsmcommon.tse.NCTask", "dateEntered", 3000L), "next", onlyHeader, "previous", onlyHeader);
		// The map keys become the queue names in the rows, and the list sizes 2 and 1 become the
		// counts.
		heap.obj("com.cognos.jsmcommon.tse.NCTaskQueueTable", "m_idQueues",
				heap.map("noticeCastService", heap.obj("java.util.LinkedList", "header", header, "size", 2),
						"emailService", heap.obj("java.util.LinkedList", "header", onlyHeader, "size", 1)));
		heap.finish();
	}

	@Test
	void poolsCapacityAndTasks() throws Exception {
		String pool = heap.run("jsm_connection_pool");
		assertTrue(pool.contains("jdbc:db2://db:50000/CS") && pool.contains("20") && pool.contains("2"), pool);
		// The url may be shown but the password value may not.
		assertFalse(pool.contains("secret"), pool);

		String capacity = heap.run("mon_service");
		assertTrue(capacity.contains("deliveryService | 6 | 1 | group-a | 1"), capacity);

		String queues = heap.run("nc_task_queue");
		assertTrue(queues.contains("noticeCastService | 2"), queues);

		String tasks = heap.run("task_summary");
		assertTrue(tasks.contains("task-77") && tasks.contains("Failed") && tasks.contains("batchReportService"), tasks);
	}

	@Test
	void youngestIsTheLatestTaskAndOldestTheEarliest() throws Exception {
		String queues = heap.run("nc_task_queue");
		// The expected times go through the same helper and heap as the query, so the check holds
		// in any time zone. The 2000 entry comes before the 1000 entry.
		assertTrue(queues.contains("noticeCastService | 2 | " + COGNOSBIHelper.getTimeStringWithLocalTimeZone(2000L, heap.heap)
				+ " | " + COGNOSBIHelper.getTimeStringWithLocalTimeZone(1000L, heap.heap)), queues);
		// A one-entry queue prints the same time, 3000, in both columns.
		String one = COGNOSBIHelper.getTimeStringWithLocalTimeZone(3000L, heap.heap);
		assertTrue(queues.contains("emailService | 1 | " + one + " | " + one), queues);
	}
}
