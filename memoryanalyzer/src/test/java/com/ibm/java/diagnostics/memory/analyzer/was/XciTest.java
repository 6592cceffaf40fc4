/*
 * One heap is built once in heap() and shared by both tests; the tests only run analysis commands
 * against it and check the tables or files those commands produce. The heap holds copied cache
 * mediators sized by their identity maps and a cursor whose context node is a copy of a copy. It
 * also holds a small SDO document, plus a business object on a thread's stack whose child node
 * leads to a mediator. Objects are reached either from roots or from the stack frames of two
 * threads.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML (XCI) runtime: heap it retains, copied cache mediators and the depth of a thread's cursors. */
class XciTest {
	static WasHeap h;
	/**
	 * These keep the addresses of objects that the tests pass back to commands through h.hex.
	 */
	static long thread, document, flowThread;

	@BeforeAll
	static void heap() {
		h = new WasHeap(new Date());
		h.cls("java.lang.Thread", "java.lang.Object", "name");
		h.cls("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "java.lang.Object", "originalNode", "mediator");
		// a mediator whose identity map holds 3 entries in 16 slots (a key and a value slot each)
		long copied = h.obj("java.util.IdentityHashMap", "size", 3, "table", h.array("java.lang.Object[]", new long[16]));
		// Rooting makes this mediator reachable; its map's 3 entries use 6 of 16 slots, which is
		// the 37.5% (or 38% rounded) that the mediators check expects.
		h.root(h.obj("com.ibm.xml.xci.dp.cache.dom.mediator.CopiedCacheMediator", "copiedNodes", copied));
		// a cursor over a node copied twice
		long original = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedElement", "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", 0L));
		long copy = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedElement", "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", original));
		// Following originalNode from context leads to copy, then to original, whose originalNode
		// is 0, which takes two hops; that is the depth 2 the cursor check expects.
		long context = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedElement", "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", copy));
		long cursor = h.obj("com.ibm.xml.xci.dp.cache.dom.CopiedCacheCursor", "contextNode", context);
		thread = h.obj("java.lang.Thread", "name", "mediation");
		h.root(thread);
		// The two frame lists line up with the two stack lines: the first frame holds nothing and
		// the second, Flow.invoke, holds the cursor, so the depth row names that frame.
		h.heap.addThreadStack(thread, List.of("at com.acme.Mediation.run(Mediation.java:1)", "at com.acme.Flow.invoke(Flow.java:2)"),
				List.of(new long[0], new long[] { cursor }));
		// a document <order id="42"><item>widget</item></order>
		String element = "com.ibm.xml.sdo.model.SDONodeFactory$SDOElementNode";
		// The element class is declared with the five fields its instances set below, including
		// the sibling link following.
		h.cls(element, "java.lang.Object", "name", "builtFirstAttribute", "builtFirstChild", "following", "internalNodeData");
		h.cls("com.ibm.xml.xci.Data", "java.lang.Object", "originalChars", "string");
		// Text content comes from the Data's originalChars, while the attribute value below is
		// held in Data's string field.
		long text = h.obj("com.ibm.xml.sdo.model.SDONodeFactory$SDOTextNode", "data", h.obj("com.ibm.xml.xci.Data", "originalChars", "widget"));
		long item = h.obj(element, "name", h.obj("com.ibm.xml.xci.NodeName", "localPart", "item"), "builtFirstChild", text);
		long id = h.obj("com.ibm.xml.sdo.model.SDONodeFactory$SDOAttributeNode", "name", h.obj("com.ibm.xml.xci.NodeName", "localPart", "id"),
				"data", h.obj("com.ibm.xml.xci.Data", "string", "42"));
		long order = h.obj(element, "name", h.obj("com.ibm.xml.xci.NodeName", "localPart", "order"), "builtFirstAttribute", id, "builtFirstChild", item);
		// The document leads through DOMCachedRoot to order, which holds the attribute id and the
		// child item, and item holds the text node.
		document = h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedDocument", "rootNode", h.obj("com.ibm.xml.xci.dp.cache.dom.DOMCachedRoot", "builtFirstChild", order));
		h.root(document);
		// a business object on a thread's stack whose child node is mediated by a copied cache (2 entries in 8 slots)
		long mediator = h.obj("com.ibm.xml.xci.dp.cache.dom.mediator.CopiedCacheMediator", "copiedNodes",
				h.obj("java.util.IdentityHashMap", "size", 2, "table", h.array("java.lang.Object[]", new long[8])));
		// This mediator is reached only through bo, then child, then internalNodeData, so the
		// recursive command must walk these links from the flow thread's frame; its 2 entries in 8
		// slots give 50%.
		long child = h.obj(element, "name", h.obj("com.ibm.xml.xci.NodeName", "localPart", "customer"), "internalNodeData",
				h.obj("com.ibm.xml.xci.dp.cache.dom.InternalNodeData", "originalNode", 0L, "mediator", mediator));
		long bo = h.obj("com.ibm.ws.box.bomodel.impl.BusinessObjectImpl", "builtFirstChild", child);
		flowThread = h.obj("java.lang.Thread", "name", "flow");
		h.root(flowThread);
		h.heap.addThreadStack(flowThread, List.of("at com.acme.Flow.invoke(Flow.java:2)"), List.of(new long[] { bo }));
		// Called after every object and thread stack is added, and before either test runs a
		// command.
		h.finish();
	}

	@Test
	void xmlRuntimeUsage() throws Exception {
		String usage = h.run("xci_utilization");
		assertTrue(usage.contains("com.ibm.xml.xci.* retained set |"), usage);
		String mediators = h.run("xcicopiedcachemediators");
		// Either form of the 37.5% figure is accepted.
		assertTrue(mediators.contains("| 3 | 16 | 38% | 80") || mediators.contains("| 3 | 16 | 37.5"), mediators);
		String depth = h.run("xcicopiedcachecursordepth -thread " + h.hex(thread));
		assertTrue(depth.contains("| 2 | at com.acme.Flow.invoke(Flow.java:2) | 1"), depth);
		String reached = h.run("xcithreadcopiedcachemediatorsrecursive -thread " + h.hex(flowThread));
		assertTrue(reached.contains("CopiedCacheMediator @") && reached.contains("| 2 | 4 | 50% | 104 | 32"), reached);
	}

	@Test
	void documentIsWrittenAsXml(@TempDir File dir) throws Exception {
		File out = new File(dir, "document.xml");
		assertTrue(h.run("xciextractxml -object " + h.hex(document) + " -printObjectAddressAttribute false -outputFile " + out).startsWith("Written to"));
		String xml = Files.readString(out.toPath());
		// Whitespace around line breaks is stripped so that indented output matches the one-line
		// expected document.
		assertTrue(xml.replaceAll("\\s*\\n\\s*", "").contains("<order id=\"42\"><item>widget</item></order>"), xml);
	}
}
