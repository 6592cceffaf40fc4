/*
 * Runs the util queries against a real HPROF dump. Setup loads the plugin commands, starts
 * SampleHeap in a child JVM that writes its dump into a JUnit temp directory, and opens that dump
 * once as a shared static snapshot. Each test passes a command line through run, which executes
 * the query on that snapshot and renders the result as text, then checks lines or substrings of
 * that text. order(n) turns an order's id into the hex address that -object arguments take. One
 * test instead builds a one-object HeapSnapshot by hand.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotFactory;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.standin.HeapSnapshot;
import org.eclipse.mat.standin.Host;
import org.eclipse.mat.util.VoidProgressListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

/** The util queries, registered by plugin.xml, on the heap dump of {@link SampleHeap}. */
class UtilQueriesTest {
	/**
	 * Binary names with '$', as the snapshot names nested classes; output lines are matched
	 * against them by prefix.
	 */
	static final String ORDER = SampleHeap.class.getName() + "$Order";
	static final String ITEM = SampleHeap.class.getName() + "$Item";

	/**
	 * JUnit shares this static temp directory across the class, so the dump written in setup and
	 * the file exported by a later test both live in it.
	 */
	@TempDir
	static File dir;
	static File dump;
	static ISnapshot snapshot;
	static List<String> commands;

	@BeforeAll
	static void dumpSampleHeap() throws Exception {
		// Kept as a list, not a set, so everyQueryOfPluginXmlIsRegistered can detect a name
		// registered twice.
		commands = Host.loadPlugins(UtilQueriesTest.class.getClassLoader());
		dump = new File(dir, "sample.hprof");
		// The child uses the same java.home and class path as the test JVM, so it finds
		// SampleHeap, and it gets the dump path as its only argument. inheritIO sends the child's
		// output to the test output.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), SampleHeap.class.getName(), dump.getPath()).inheritIO().start();
		// A non-zero exit, such as a failed dumpHeap, stops setup here rather than when opening a
		// missing file.
		assertEquals(0, p.waitFor());
		snapshot = SnapshotFactory.openSnapshot(dump, new VoidProgressListener());
	}

	/**
	 * Every query goes through Host.render, so the assertions depend on its text layout, such as
	 * rows of cells separated by " | ".
	 */
	static String run(String commandLine) throws Exception {
		return Host.render(Host.run(snapshot, commandLine));
	}

	/** The address of the order whose id is order-N. */
	static String order(int n) throws Exception {
		// Scans every instance of the Order class and reads each one's id field as a String
		// object, whose class-specific name is its text. Example: order(2) returns "0x" followed
		// by the hex address of the order with id "order-2".
		for (int id : snapshot.getClassesByName(ORDER, false).iterator().next().getObjectIds()) {
			IObject orderId = (IObject) snapshot.getObject(id).resolveValue("id");
			if (("order-" + n).equals(orderId.getClassSpecificName())) {
				return "0x" + Long.toHexString(snapshot.mapIdToAddress(id));
			}
		}
		// An id that matches no order fails the calling test.
		throw new AssertionError("no order-" + n);
	}

	@Test
	void everyQueryOfPluginXmlIsRegistered() {
		// The set and the list have the same size only when no command name is repeated.
		assertEquals(new java.util.HashSet<String>(commands).size(), commands.size(), commands.toString());
		assertTrue(commands.contains("duplicate_strings"));
	}

	@Test
	void objectListsFollowTheReferences() throws Exception {
		// order-2 received three items (j from 0 to 2), so three result lines start with the Item
		// class name.
		String items = run("find_objects -object " + order(2) + " -pattern Item");
		assertEquals(3, items.lines().filter(l -> l.startsWith(ITEM)).count(), items);
		String distinct = run("list_distinct_objects -objects " + ORDER);
		// Expects four orders: the three in ORDERS plus the one SampleHeap made unreachable before
		// dumping.
		assertEquals(4, distinct.lines().filter(l -> l.startsWith(" " + ORDER)).count(), distinct);
		String queue = run("list_linked_list_objects -objects java.util.LinkedList -itemClass java.util.LinkedList$Node");
		for (int i = 0; i < 3; i++) assertTrue(queue.contains("job-" + i), queue);
		assertTrue(run("list_all_gc_roots").contains("System Class"));
		assertTrue(run("list_all_objects").contains(ORDER));
	}

	@Test
	void collectionsListTheirEntries() throws Exception {
		String map = run("list_hashmap_hashtable_objects -objects java.util.HashMap");
		// customer-3 maps to "city-" + (3 % 2), which is city-1.
		assertTrue(map.contains("| customer-3 | city-1"), map);
		assertTrue(run("list_treemap_treeset_objects -objects java.util.TreeMap").startsWith("Class Name"));
	}

	@Test
	void sizesAreComputedFromTheHeap() throws Exception {
		// items: 32 bytes each, retaining their payload (1000 to 3000 bytes and a 16 byte header)
		// and their own "widget" String; the lost item retains its array of 64 bytes
		assertEquals("Result of Sum on the RetainedHeapSize of 7 objects = 10.34 KB\n",
				run("calculate_aggregate -objects " + ITEM + " -type Sum -target RetainedHeapSize"));
		// order-2's three items carry payloads of 1000, 2000 and 3000 bytes, which make up most of
		// this total.
		assertEquals("Naive Retained Heap Size = 6.32 KB\n",
				run("calculate_naive_retained_heap_size -object " + order(2) + " -skipClasses true"));
		String pie = run("create_pie_chart -objects " + ORDER);
		// The pie chart lists the address without its "0x" prefix, so substring(2) strips it.
		assertTrue(pie.contains(order(2).substring(2) + " | 6456"), pie);
	}

	@Test
	void duplicateStringsCountsTheCopies() throws Exception {
		String report = run("duplicate_strings");
		// SampleHeap built each item's name with new String("widget"), so its 1 + 2 + 3 items hold
		// six separate copies.
		assertTrue(report.contains("widget | 6 |"), report);
	}

	/** The legacy helper reads every entry of the dump's tree map and linked list. */
	@Test
	void helperWalksWholeTreeMapsAndLinkedLists() throws Exception {
		// Walks every TreeMap and LinkedList in the heap, including the JDK's own, so only keys
		// starting with "rank-" and items starting with "job-" are counted. Null keys and items
		// are skipped before the name is read.
		int ranks = 0, jobs = 0;
		for (int id : snapshot.getClassesByName("java.util.TreeMap", false).iterator().next().getObjectIds()) {
			for (IObject key : MATHelper.resolveTreeMap(snapshot.getObject(id)).keySet()) {
				if (key != null && key.getClassSpecificName().startsWith("rank-")) ranks++;
			}
		}
		for (int id : snapshot.getClassesByName("java.util.LinkedList", false).iterator().next().getObjectIds()) {
			for (IObject item : MATHelper.resolveLinkedList(snapshot.getObject(id))) {
				if (item != null && item.getClassSpecificName().startsWith("job-")) jobs++;
			}
		}
		// The sample put rank-0 to rank-3 and job-0 to job-2.
		assertEquals(4, ranks);
		assertEquals(3, jobs);
	}

	/** A dump parsed without its unreachable objects still has GC roots: the advice to keep them is given. */
	@Test
	void garbageFragmentsNeedTheUnreachableObjects() throws Exception {
		// One class and one instance rooted as a Java local: the smallest heap that still has a GC
		// root. finish ends the build before the query runs.
		HeapSnapshot heap = new HeapSnapshot();
		heap.addClass(0x100, "java.lang.Object", 0, 0, List.of(), List.of());
		heap.addInstance(0x1000, 0x100, List.of());
		heap.addGCRoot(0x1000, 0, GCRootInfo.Type.JAVA_LOCAL);
		heap.finish();
		String garbage = Host.render(Host.run(heap, "find_garbage_fragments"));
		assertTrue(garbage.contains("-keep_unreachable_objects"), garbage);
	}

	@Test
	void garbageFragmentsAndAllocationSites() throws Exception {
		String garbage = run("find_garbage_fragments");
		// The order dropped in SampleHeap is listed as an unreachable fragment under its class and
		// address.
		assertTrue(garbage.contains(ORDER + " @ ") && garbage.contains("Unreachable"), garbage);
		String sites = run("find_allocation_sites -object " + order(1));
		assertTrue(sites.contains(" " + ORDER + " @ "), sites);
	}

	@Test
	void exportWritesTheObjectGraph() throws Exception {
		File out = new File(dir, "order.txt");
		// order-1 has two items, so two lines of the exported text end with their "widget" names.
		assertTrue(run("export_object -object " + order(1) + " -outputFile " + out).startsWith("Wrote 10 objects"));
		String text = Files.readString(out.toPath());
		assertEquals(2, text.lines().filter(l -> l.endsWith("widget")).count(), text);
	}

	@Test
	void identifierQueriesFindNoRuntimeInAnHprofDump() throws Exception {
		// An HPROF dump records no runtime hashcode, so the query reports 0x0.
		assertTrue(run("display_object_identifier -object " + order(0)).endsWith("runtime hashcode is 0x0\n"));
		assertEquals("Dump requested\n", run("dump_dtfj"));
		assertEquals(1, run("find_object_by_identifier -identifier Order@1a2b").lines().count());
	}

	@Test
	void standaloneAnalysersRunOnTheSnapshot() throws Exception {
		assertTrue(run("stopped_application_classloader_leaks").contains("No stopped application class loaders found"));
		// Main prints its report to System.out, so the stream is swapped for a buffer while it
		// runs.
		java.io.PrintStream stdout = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out, true));
		try {
			com.ibm.ws.heapdump.mat.Main.main(new String[] { "-analyzecls", dump.getPath() });
		} finally {
			// Restored in finally so that output after this test goes to the real stdout even if
			// main throws.
			System.setOut(stdout);
		}
		// The sample classes were loaded by the JDK's application class loader, which the report
		// names in slash form.
		assertTrue(out.toString().contains("jdk/internal/loader/ClassLoaders$AppClassLoader"), out.toString());
	}
}
