/*
 * Builds a heap in which the RouterMediator class keeps a map of three MemberKey keys to plain
 * objects in its static memberOutstandingCount. It then runs router_mediator_analysis and checks
 * the count printed for each key.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** Workload management: the router mediator's outstanding requests by thread pool. */
class WlmTest {
	@Test
	void outstandingRequestsByThreadPool() throws Exception {
		WasHeap h = new WasHeap(new Date());
		long[] entries = new long[6];
		// The two thread keys differ only in their trailing thread number, yet the output must
		// show them together as "pool-1-thread = 2", while member-2 stands alone with 1. In
		// entries, keys and values alternate: slot 2*i holds the key and slot 2*i+1 the value.
		String[] keys = { "{ORIGINAL_IOR_MEMBER=ORIGINAL_IOR_MEMBER, inUseMemberDistinction=pool-1-thread-16}",
				"{ORIGINAL_IOR_MEMBER=ORIGINAL_IOR_MEMBER, inUseMemberDistinction=pool-1-thread-17}", "member-2" };
		for (int i = 0; i < keys.length; i++) {
			entries[2 * i] = h.obj("com.ibm.ws.cluster.selection.MemberKey", "keyToString", keys[i]);
			entries[2 * i + 1] = h.obj("java.lang.Object");
		}
		h.clsWithStatics("com.ibm.ws.cluster.selection.RouterMediator", "java.lang.Object", new Object[] { "memberOutstandingCount", h.map(entries) });
		h.finish();
		String counts = h.run("router_mediator_analysis");
		assertTrue(counts.contains("pool-1-thread = 2") && counts.contains("member-2 = 1"), counts);
	}
}
