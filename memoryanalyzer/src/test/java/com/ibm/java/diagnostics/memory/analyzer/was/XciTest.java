package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The XML (XCI) runtime: heap it retains, copied cache mediators and the depth of a thread's cursors. */
class XciTest {
	static WasHeap h;
	static long thread;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		h.cls("java.lang.Thread", "java.lang.Object", "name");
		// a mediator whose identity map has 3 of 16 slots filled
		long copied = h.obj("java.util.IdentityHashMap", "size", 3, "table", h.array("java.lang.Object[]", new long[16]));
		h.root(h.obj("com.ibm.xml.xci.dp.cache.dom.mediator.CopiedCacheMediator", "copiedNodes", copied));
		// a cursor over a node copied twice
		long original = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedElement", "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", 0L));
		long copy = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedElement", "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", original));
		long context = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedElement", "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", copy));
		long cursor = h.obj("com.ibm.xml.xci.dp.cache.dom.CopiedCacheCursor", "contextNode", context);
		thread = h.obj("java.lang.Thread", "name", "mediation");
		h.root(thread);
		h.heap.addThreadStack(thread, List.of("at com.acme.Mediation.run(Mediation.java:1)", "at com.acme.Flow.invoke(Flow.java:2)"),
				List.of(new long[0], new long[] { cursor }));
		h.finish();
	}

	@Test
	void xmlRuntimeUsage() throws Exception {
		String usage = h.run("xci_utilization");
		assertTrue(usage.contains("com.ibm.xml.xci.* retained set |"), usage);
		String mediators = h.run("xcicopiedcachemediators");
		assertTrue(mediators.contains("| 3 | 16 | 19% |") || mediators.contains("| 3 | 16 | 18.75"), mediators);
		String depth = h.run("xcicopiedcachecursordepth -thread " + h.hex(thread));
		assertTrue(depth.contains("| 2 | at com.acme.Flow.invoke(Flow.java:2) | 1"), depth);
	}
}
