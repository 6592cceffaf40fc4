/*
 * Builds one small Cognos heap and runs the Find commands against it through heap.run, checking
 * substrings of their text output. The heap holds threads whose frames hold query datasets, dom4j
 * and Axis SOAP requests, a request manager and lock contexts. Every object is created before
 * heap.finish, and the tests only read the finished heap, so their order does not matter.
 * heap.unroot runs on the held objects only after their threads exist, so the threads already
 * reference them when rooting is taken away.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Find queries: what a thread works on, found through the objects its frames hold. */
class FindQueriesTest {
	/**
	 * Built once in build() and shared, read-only, by every test.
	 */
	static CognosHeap heap;
	/**
	 * Each reference is placed into a command line by string concatenation, so its toString is
	 * what the command receives after -object.
	 */
	static CognosHeap.Ref queryThread, requestThread, holder, cmThread, shared, label, emptyBodyThread, rpcThread;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// The two Counter objects carry 1500 in elapsedTime and 42 in rowCount, the numbers
		// search_query_info must print next to the query name and display name.
		CognosHeap.Ref dataset = heap.obj("com.cognos.xqe.rsapi.RSAPIDataset", "mRefQueryName", "Query1", "mName", "Sales by region",
				"elapsedTime", heap.obj("com.cognos.xqe.Counter", "refId", 1500L), "rowCount", heap.obj("com.cognos.xqe.Counter", "refId", 42L));
		// The dataset is held from a frame of RSAPIDataset.fetch() on thread xqe-1, which is the
		// object search_query_info is given.
		queryThread = heap.threadHolding("xqe-1", "com.cognos.xqe.rsapi.RSAPIDataset.fetch()", dataset);

		// A runSpecification element with the single text child report-7, which current_request
		// must rebuild as <runSpecification>report-7</runSpecification>.
		CognosHeap.Ref body = heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", "runSpecification"),
				"content", heap.list(heap.obj("org.dom4j.tree.DefaultText", "text", "report-7")));
		CognosHeap.Ref envelope = heap.obj("org.dom4j.tree.DefaultDocument", "content", heap.list(body));
		// The request reaches the body only through soapEnvelope, the document and its content
		// list, so the command has to walk that whole chain.
		CognosHeap.Ref request = heap.obj("com.ibm.cognos.camaaa.internal.common.soap.SoapEnvelopeRequestImpl", "soapEnvelope", envelope);
		requestThread = heap.threadHolding("aaa-1", "com.ibm.cognos.camaaa.internal.Handler.handle()", request);
		heap.unroot(dataset, request, envelope, body);

		// startTime_ is 5000 ms before DUMP_TIME, so the execution-time command reports an elapsed
		// time of exactly 5000.
		CognosHeap.Ref manager = heap.obj("com.cognos.cm.server.RequestManager", "startTime_", CognosHeap.DUMP_TIME - 5000,
				"servletRequest_", heap.obj("com.cognos.cm.server.ServletRequest"));
		cmThread = heap.threadHolding("CM-request-3", "com.cognos.cm.server.RequestManager.execute()", manager);
		heap.unroot(manager);

		// One cache referenced from the cache field of two Thread objects, so related_threads must
		// report both worker-a and worker-b.
		shared = heap.obj("com.cognos.pogo.SharedCache", "size", 3);
		heap.obj("java.lang.Thread", "name", "worker-a", "cache", shared);
		heap.obj("java.lang.Thread", "name", "worker-b", "cache", shared);
		heap.unroot(shared);

		// The only com.cognos.Label instance, which makes the instance count of its class 1.
		label = heap.obj("com.cognos.Label", "value", "Sales");
		// Content Manager lock contexts: an idle one first, then one holding an exclusive lock
		heap.obj("com.cognos.cm.locking.CMLockManagerContext", "hasExclusiveLocks_", false, "coarseLocking_", false, "currentLockType_", 0, "thread_", null);
		// Only this context has hasExclusiveLocks_ set and a thread, CM-lock-1, which
		// long_run_threads must list with EXCLUSIVE.
		heap.obj("com.cognos.cm.locking.CMLockManagerContext", "hasExclusiveLocks_", true, "coarseLocking_", false, "currentLockType_", 3,
				"thread_", heap.thread("CM-lock-1", "com.cognos.cm.locking.CMLockManager.lock()"));

		// Axis envelopes: a body with no child list, and an RPC element with no child list (no parameters)
		CognosHeap.Ref emptyBody = heap.obj("org.apache.axis.message.SOAPEnvelope", "body", heap.obj("org.apache.axis.message.SOAPBody", "children", null));
		// The body's children field is null, the case the request rebuild has to survive.
		emptyBodyThread = heap.threadHolding("axis-1", "org.apache.axis.client.Call.invoke()", emptyBody);
		CognosHeap.Ref rpc = heap.obj("org.apache.axis.message.SOAPEnvelope", "body", heap.obj("org.apache.axis.message.SOAPBody", "children",
				heap.list(heap.obj("org.apache.axis.message.RPCElement", "name", "getServerTime", "children", null))));
		// The RPC element names the operation getServerTime but has null children.
		rpcThread = heap.threadHolding("axis-2", "org.apache.axis.client.Call.invoke()", rpc);
		heap.unroot(emptyBody, rpc);

		// Target sits two references below holder, through Middle, so the search has to go past
		// holder's direct field.
		holder = heap.obj("com.cognos.Holder", "inner", heap.obj("com.cognos.Middle", "target", heap.obj("com.cognos.Target", "id", 9)));
		// Must run after every object is created and before any command runs.
		heap.finish();
	}

	@Test
	void queryAndRequestOfAThread() throws Exception {
		String query = heap.run("search_query_info -object " + queryThread);
		// 42 and 1500 come from the two Counter refId values, not from the dataset's own fields.
		assertTrue(query.contains("Query1") && query.contains("Sales by region") && query.contains("42") && query.contains("1500"), query);

		String request = heap.run("current_request -object " + requestThread);
		assertTrue(request.contains("<runSpecification>report-7</runSpecification>"), request);
	}

	@Test
	void axisRequestsWithoutChildren() throws Exception {
		String empty = heap.run("current_request -object " + emptyBodyThread);
		// With no children, the body is still opened and followed by an element named axis.
		assertTrue(empty.contains("<Body><axis "), empty);
		String rpc = heap.run("current_request -object " + rpcThread);
		// The RPC element's name becomes the tag even though it has no parameters.
		assertTrue(rpc.contains("<Body><getServerTime "), rpc);
	}

	@Test
	void timeARequestHasRun() throws Exception {
		String time = heap.run("search_current_request_execution_time_info -object " + cmThread);
		// 5000 = DUMP_TIME minus startTime_.
		assertTrue(time.contains("Elapsed Time | 5000"), time);
		String longRunning = heap.run("long_run_threads");
		// The thread name is followed by [cm] and the start time, and the line also shows its
		// frame method.
		assertTrue(longRunning.contains("== CM-request-3[cm], start time:") && longRunning.contains("com.cognos.cm.server.RequestManager.execute()"), longRunning);
	}

	@Test
	void lockHoldersOfContentManager() throws Exception {
		String longRunning = heap.run("long_run_threads");
		// The line for the lock's thread ends with ", EXCLUSIVE" and a newline.
		assertTrue(longRunning.contains("== CM-lock-1") && longRunning.contains(", EXCLUSIVE\n"), longRunning);
	}

	@Test
	void objectsReachedFromAnObject() throws Exception {
		// -searchThread false keeps the search to what is reached from holder itself.
		String found = heap.run("search_object_info -object " + holder + " -className_or_object com.cognos.Target -searchThread false");
		assertTrue(found.contains("com.cognos.Target"), found);

		String threads = heap.run("related_threads -object " + shared);
		assertTrue(threads.contains("worker-a") && threads.contains("worker-b"), threads);
	}

	@Test
	void aLimitAboveTheInstanceCount() throws Exception {
		// one instance and its class, limited to 10
		String denominator = heap.run("search_common_denominator -object " + label + " -maxObjects 10");
		// The limit of 10 is above the single instance, and the command must still produce its
		// report.
		assertTrue(denominator.contains("Common Denominator for com.cognos.Label"), denominator);
	}
}
