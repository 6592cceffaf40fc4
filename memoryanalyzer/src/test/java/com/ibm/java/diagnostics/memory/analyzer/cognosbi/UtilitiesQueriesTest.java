/*
 * Builds one heap holding dom4j documents, a Xerces deferred document, a JSON map, a File, a
 * prepared statement, groups of repeated strings and a job with a submit time. Each test checks
 * the text one utility command prints for these objects. ints and strings lay out the Xerces node
 * tables as the two-level chunk arrays the Xerces query reads: one outer array with a single chunk
 * of 257 slots. All tests share the finished heap and only read it.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.standin.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The utilities: XML, Xerces and JSON text rebuilt from the heap, times, files and SQL texts. */
class UtilitiesQueriesTest {
	static CognosHeap heap;
	/**
	 * References the tests pass to the commands after -object.
	 */
	static CognosHeap.Ref dom4j, rooted, xerces, json, job;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// dom4j: <parameters><parameter name="timeout">30</parameter></parameters>
		CognosHeap.Ref attribute = heap.obj("org.dom4j.tree.DefaultAttribute", "qname", heap.obj("org.dom4j.QName", "name", "name"), "value", "timeout");
		CognosHeap.Ref parameter = heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", "parameter"),
				"attributes", heap.list(attribute), "content", heap.list(heap.obj("org.dom4j.tree.DefaultText", "text", "30")));
		CognosHeap.Ref parameters = heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", "parameters"),
				"content", heap.list(parameter));
		dom4j = heap.obj("org.dom4j.tree.DefaultDocument", "content", heap.list(parameters));
		// a document that names its root element as well: <report title="Q1 &amp; Q2">sales</report>
		CognosHeap.Ref report = heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", "report"),
				"attributes", heap.list(heap.obj("org.dom4j.tree.DefaultAttribute", "qname", heap.obj("org.dom4j.QName", "name", "title"), "value", "Q1 & Q2")),
				"content", heap.list(heap.obj("org.dom4j.tree.DefaultText", "text", "sales")));
		// rootElement is the same report that is the only item of content, and the output must
		// contain it once, not twice.
		rooted = heap.obj("org.dom4j.tree.DefaultDocument", "rootElement", report, "content", heap.list(report));

		// Xerces deferred document: 0 document, 1 <cogstartup version="11">, 2 its attribute, 3 text
		xerces = heap.obj("org.apache.xerces.dom.DeferredDocumentImpl", "fNodeCount", 4,
				"fNodeType", ints(9, 1, 2, 3), "fNodeParent", ints(-1, 0, 1, 1), "fNodeLastChild", ints(1, 3, -1, -1),
				"fNodePrevSib", ints(-1, -1, -1, -1), "fNodeExtra", ints(0, 2, 0, 0),
				"fNodeName", strings("#document", "cogstartup", "version", "#text"), "fNodeValue", strings(null, null, "11", "dispatcher"));

		// The value contains double quotes and a backslash, which the JSON text must escape as \"
		// and \\.
		json = heap.mapOf("com.ibm.json.java.JSONObject", "state", "running \"C:\\jobs\"");
		heap.obj("java.io.File", "path", "/opt/cognos/logs/cogserver.log");
		heap.obj("com.jnetdirect.jsql.JSQLPreparedStatement", "sqlCommand", "SELECT * FROM ORDERS WHERE ID = ?");
		// 24 strings in all: 12 copies each of two different 100-character texts.
		for (int i = 0; i < 12; i++) {
			heap.string("A".repeat(100));
			heap.string("B".repeat(100));
		}
		// 30 copies of one 40-character text. The lower bound of 50 in timesFilesAndStatements
		// leaves them out; the 30 to 40 range in the other test keeps them.
		for (int i = 0; i < 30; i++) {
			heap.string("C".repeat(40));
		}
		// Submitted 60000 ms before the dump time.
		job = heap.obj("com.cognos.Job", "submitted", CognosHeap.DUMP_TIME - 60000);
		heap.finish();
	}

	/** One chunk of 256 node slots (plus the slot Xerces keeps for counting). */
	static CognosHeap.Ref ints(int... values) {
		// Slots past values.length stay 0, and more than 257 values makes arraycopy throw.
		int[] chunk = new int[257];
		System.arraycopy(values, 0, chunk, 0, values.length);
		// An int[][] with one chunk, so node n is at chunk 0, index n.
		return heap.array("int[][]", heap.primitives(IObject.Type.INT, chunk));
	}

	static CognosHeap.Ref strings(String... values) {
		CognosHeap.Ref[] chunk = new CognosHeap.Ref[257];
		for (int i = 0; i < values.length; i++) {
			// A null value leaves a null slot, as fNodeValue needs for the document and element
			// nodes.
			chunk[i] = values[i] == null ? null : heap.string(values[i]);
		}
		// One Object[] chunk inside an Object[][], the same shape ints builds.
		return heap.array("java.lang.Object[][]", heap.array("java.lang.Object[]", chunk));
	}

	@Test
	void documentsRebuiltAsText() throws Exception {
		String xml = heap.run("display_in_xml -object " + dom4j + " -show_XML_Tree false");
		// The rebuilt text is the last line, indented by two spaces and wrapped in an element
		// named after the document's simple class name.
		assertTrue(xml.endsWith("\n  <DefaultDocument><parameters><parameter name=\"timeout\">30</parameter></parameters></DefaultDocument>\n"), xml);
		String xercesXml = heap.run("display_xerces_string -object " + xerces + " -show_XML_Tree false");
		assertTrue(xercesXml.endsWith("\n  <cogstartup version=\"11\">dispatcher</cogstartup>\n"), xercesXml);
		// Without -show_XML_Tree false, the tree form is printed instead.
		String tree = heap.run("display_in_xml -object " + dom4j);
		assertTrue(tree.contains(" x ") && tree.contains("DefaultDocument") && tree.contains("parameters"), tree);
		// The query is looked up by its display name and given the snapshot object whose id maps
		// from json's address; Host.render turns the result into text.
		String text = Host.render(SnapshotQuery.lookup("Display JSON String", heap.heap)
				.setArgument("object", heap.heap.getObject(heap.heap.mapAddressToId(json.address))).execute(null));
		// Without the Java escaping, the expected text is {"state":"running \"C:\\jobs\""}.
		assertTrue(text.contains("{\"state\":\"running \\\"C:\\\\jobs\\\"\"}"), text);
	}

	@Test
	void rootElementWrittenOnceWithItsAttributeEscaped() throws Exception {
		String xml = heap.run("display_in_xml -object " + rooted + " -show_XML_Tree false");
		// The & in the attribute value is written as &amp;.
		assertTrue(xml.endsWith("\n  <DefaultDocument><report title=\"Q1 &amp; Q2\">sales</report></DefaultDocument>\n"), xml);
	}

	@Test
	void timesFilesAndStatements() throws Exception {
		String time = heap.run("display_time_info -timeLong " + (CognosHeap.DUMP_TIME - 60000));
		assertTrue(time.contains("Elapsed Time | 60000"), time);
		assertTrue(heap.run("File_info").contains("/opt/cognos/logs/cogserver.log"));
		// 24 copies of two texts of 100 characters, among all the character arrays of the heap
		String duplicates = heap.run("string_usage_analysis -char_length_range_smallest 50");
		// Two distinct texts of 100 characters give totallenght 200, and 24 copies of 100 give
		// totalsize 2400; the A text is counted 12 times.
		assertTrue(duplicates.contains("totallenght:200 totalsize:2400") && duplicates.contains("A".repeat(100) + " | 100 | 12"), duplicates);
		assertTrue(heap.run("JDBC_SQL_statement").contains("SELECT * FROM ORDERS WHERE ID = ?"));
	}

	@Test
	void oneDuplicatedStringAndTimesOfAnOldDump() throws Exception {
		// one text of 40 characters held 30 times is the only duplication in that length range
		String duplicates = heap.run("string_usage_analysis -char_length_range_smallest 30 -char_length_range_largest 40");
		assertTrue(duplicates.contains("C".repeat(40) + " | 40 | 30"), duplicates);

		// the dump was taken long before today: times are taken up to 17 days before the dump
		String times = heap.run("discover_time_info -object " + job);
		// The submitted field is reported with the 60000 ms between it and the dump time.
		assertTrue(times.contains("submitted") && times.contains("| 60000"), times);
	}
}
