package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The activity queries on a heap where a thread handles one SOAP request with its tracking header. */
class ActivitiesQueriesTest {
	static CognosHeap heap;

	/** A dom4j element with its children (elements or text). */
	static CognosHeap.Ref element(String name, Object... children) {
		CognosHeap.Ref[] content = new CognosHeap.Ref[children.length];
		for (int i = 0; i < children.length; i++) {
			// String children become DefaultText nodes; anything else must be a Ref or the cast
			// fails.
			content[i] = children[i] instanceof String ? heap.obj("org.dom4j.tree.DefaultText", "text", children[i]) : (CognosHeap.Ref) children[i];
		}
		return heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", name), "content", heap.list(content));
	}

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		CognosHeap.Ref envelope = heap.obj("org.dom4j.tree.DefaultDocument", "content", heap.list(
				element("Envelope",
						element("Header", element("biBusHeader", element("tracking",
								element("requestContext", "R-1"), element("sessionContext", "S-1"), element("hopCount", "2")))),
						element("Body", element("query", element("objectPath", element("value", "/content/folder[@name='Sales']")))))));
		CognosHeap.Ref request = heap.obj("com.cognos.pogo.pdk.dom4j.Dom4jEnvelope", "document", envelope);
		// The handler frame holds the request as a local, which is how the activity queries reach
		// it.
		heap.threadHolding("BIBusTKServerMain-1", "com.ibm.cognos.camaaa.internal.Handler.handle()", request);
		// Once unrooted, the request and its document are kept only through the thread's frame.
		heap.unroot(request, envelope);
		heap.finish();
	}

	@Test
	void requestsInProgress() throws Exception {
		String all = heap.run("All_Activities");
		// session, request, node, hop count ... and the operation of the body
		assertTrue(all.contains("Operation | query") && all.contains("S-1 | R-1 | NA | 2") && all.contains("NA [NA] | NA | query"), all);

		String current = heap.run("current_activities");
		assertTrue(current.contains("R-1"), current);
	}
}
