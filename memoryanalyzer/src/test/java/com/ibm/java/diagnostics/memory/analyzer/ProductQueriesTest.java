/*
 * Runs ProductHeap in a child JVM to write a heap dump and opens it once for all tests. The tests
 * then check the text of the registered queries and the names the resolvers give the test classes'
 * objects. Host.run executes a command line and Host.render turns its result into text, so the
 * assertions match table cells joined by " | ". jdkResolvers builds its own small in-memory
 * HeapSnapshot instead.
 */
package com.ibm.java.diagnostics.memory.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotFactory;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IInstance;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.standin.HeapSnapshot;
import org.eclipse.mat.standin.Host;
import org.eclipse.mat.util.VoidProgressListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The product queries and name resolvers, registered by plugin.xml, on the heap of {@link ProductHeap}. */
class ProductQueriesTest {
	/**
	 * JUnit creates this directory before the static setup and deletes it afterwards, so the dump
	 * needs no cleanup.
	 */
	@TempDir
	static File dir;
	static ISnapshot snapshot;

	@BeforeAll
	static void dumpProductHeap() throws Exception {
		// Queries and resolvers must be registered before any command runs or any name is
		// resolved.
		Host.loadPlugins(ProductQueriesTest.class.getClassLoader());
		File dump = new File(dir, "product.hprof");
		// Starts the same java binary with the test class path, so the child can load the test
		// heap classes; inheritIO sends its output to the test log.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ProductHeap.class.getName(), dump.getPath()).inheritIO().start();
		// A nonzero exit means no dump was written, so setup stops here rather than failing later
		// on a missing file.
		assertEquals(0, p.waitFor());
		snapshot = SnapshotFactory.openSnapshot(dump, new VoidProgressListener());
	}

	static String run(String commandLine) throws Exception {
		return Host.render(Host.run(snapshot, commandLine));
	}

	static IClass type(String className) throws Exception {
		// Takes the first class with exactly this name, subclasses excluded; if there is none,
		// next() throws NoSuchElementException.
		return snapshot.getClassesByName(className, false).iterator().next();
	}

	/** The name the registered resolvers give the first instance of a class. */
	static String name(String className) throws Exception {
		return snapshot.getObject(type(className).getObjectIds()[0]).getClassSpecificName();
	}

	@Test
	void businessAutomationWorkflow() throws Exception {
		assertTrue(run("version").contains("Version: 23.0.2\nBuild Date: 1/1/24\n"));
		// the class, its list, the list's array, two cursors and their buffers
		String paths = run("baw_xci_shortest_paths_to_roots");
		assertTrue(paths.lines().skip(1).findFirst().get().contains(" | 7 | "), paths);
	}

	@Test
	void cicsTransactionGateway() throws Exception {
		String overview = run("overview");
		assertTrue(overview.contains("Version | 9.3") && overview.contains("Operating System | Linux"), overview);
		assertTrue(overview.contains("SECTION SERVER = CICSA\n       DESCRIPTION=Region A\n       PROTOCOL=TCPIP\n"), overview);
		String statistics = run("statistics");
		for (String s : new String[] { "CM_CALLOC | 2", "WT_CALLOC | 2", "GD_LSYNCTXN | 5", "GD_LLUWTXNR | 4", "Allocated Sessions: 3" }) {
			assertTrue(statistics.contains(s), s + " in " + statistics);
		}
		String requests = run("requests");
		// The LEDGER row shows CPMI/CSMI in place of its null transid, and ERROR_CONNECTION_FAILED
		// for return code 61441.
		assertTrue(requests.matches("(?s).*Active ECI.*ECI_ASYNC \\| PAYROLL \\| CICSA \\| TRN1 \\| ALICE.*Active ESI.*CHANGE \\|  \\| CICSB \\|  \\| BOB.*"
				+ "Completed ECI.*LEDGER \\| CICSA \\| CPMI/CSMI \\| ALICE \\| ERROR_CONNECTION_FAILED.*"), requests);
		assertTrue(run("active_conversations").contains("C0001 | ACTIVE | 0x"));
		String trace = run("trace");
		assertTrue(trace.contains(" ENTRY [0x00000007]Worker-1 com.ibm.ctg.server.JavaGateway.flow(ECI)\n"), trace);
		assertTrue(trace.contains(" DATA  [0x00000007]Worker-1 com.ibm.ctg.server.JavaGateway NoExplanation len(5)") && trace.contains(" : HELLO"), trace);
		// keep[2] of BufferTrace is the byte array, and arraydump takes its address in hex.
		long bytes = ((IObjectArray) type("com.ibm.ctg.client.BufferTrace").resolveValue("keep")).getReferenceArray()[2];
		assertTrue(run("arraydump -objects 0x" + Long.toHexString(bytes)).contains("0:48454C4C 4F2C2057"));
		assertEquals("CHAN1", name("com.ibm.ctg.client.Channel"));
		assertEquals("INPUT[payload]", name("com.ibm.ctg.client.ChannelContainer"));
		assertEquals("Connection@cics.example:1435", name("com.ibm.ctg.server.isc.Connection"));
		assertEquals("QueuingInputStream[queued]", name("com.ibm.ctg.server.isc.QueueingInputStream"));
	}

	/** A null reference field reads as null, as in the host: of the three trace records, the message record has no parameters. */
	@Test
	void nullReferenceField() throws Exception {
		// Four records are built and only the message record has null parameters, so exactly one
		// should read as null.
		int none = 0;
		for (int id : type("com.ibm.ctg.client.Record").getObjectIds()) {
			if (((IInstance) snapshot.getObject(id)).getField("parameters").getValue() == null) none++;
		}
		assertEquals(1, none);
	}

	@Test
	void maximoQRadarAndPortal() throws Exception {
		// The expected text is built from the snapshot's own root count, so it holds for any dump.
		assertEquals("# roots=" + snapshot.getGCRoots().length + "\n", run("my_query"));
		assertEquals("example name", name("com.example.MyClass"));
		// three entries naming two distinct sub-transactions; the top transaction sorts first
		String transactions = run("transaction_explorer");
		assertTrue(transactions.lines().skip(1).findFirst().get().endsWith(" | 3 | 2"), transactions);
		assertEquals("SELECT id FROM events WHERE qid = $1", name("org.postgresql.core.v3.SimpleQuery"));
		assertEquals("Could not find version information\n", run("qradar_version"));
		String models = run("websphere_portlet_factory_model_size");
		assertTrue(models.contains("models found: 2") && models.contains("Instances processed successfully : 4"), models);
		// The Orders instances hold 3000, 1000 and 2000 bytes of TaggedData, which is 6000 of the
		// 6120 bytes expected for that model.
		assertTrue(models.contains("Model name: Orders\n    Size: 6120 bytes\n        Object with largest retained heap in this model:"
				+ " com.bowstreet.services.base.TaggedData @ "), models);
		assertEquals("== WebSphere Portal Server Overview\n", run("websphere_portal_server_overview"));
	}

	/** JDK classes as older JDKs laid them out: built in the stand-in's in-memory heap. */
	@Test
	void jdkResolvers() throws Exception {
		// Addresses are chosen by hand: classes sit at 0x100 to 0x140, instances start at 0x1000,
		// and each string's char array lies 0x40 past the string.
		HeapSnapshot heap = new HeapSnapshot();
		heap.addClass(0x100, "java.lang.Object", 0, 0, List.of(), List.of());
		heap.addClass(0x110, "java.lang.String", 0x100, 0, List.of(new FieldDescriptor("value", IObject.Type.OBJECT)), List.of());
		heap.addClass(0x120, "java.util.Locale", 0x100, 0, descriptors("language", "country", "variant"), List.of());
		heap.addClass(0x130, "java.net.InetSocketAddress", 0x100, 0, List.of(new FieldDescriptor("hostname", IObject.Type.OBJECT),
				new FieldDescriptor("addr", IObject.Type.OBJECT), new FieldDescriptor("port", IObject.Type.INT)), List.of());
		heap.addClass(0x140, "sun.nio.ch.SocketChannelImpl", 0x100, 0, descriptors("localAddress", "remoteAddress"), List.of());
		heap.addInstance(0x1000, 0x120, List.of(string(heap, 0x1100, "language", "en"), string(heap, 0x1200, "country", "GB"),
				string(heap, 0x1300, "variant", "")));
		heap.addInstance(0x2000, 0x130, List.of(string(heap, 0x2100, "hostname", "db.example"), new Field("addr", IObject.Type.OBJECT, null),
				new Field("port", IObject.Type.INT, 5432)));
		heap.addInstance(0x2200, 0x130, List.of(new Field("hostname", IObject.Type.OBJECT, null), new Field("addr", IObject.Type.OBJECT, null),
				new Field("port", IObject.Type.INT, 40000)));
		heap.addInstance(0x3000, 0x140, List.of(new Field("localAddress", IObject.Type.OBJECT, new ObjectReference(heap, 0x2200)),
				new Field("remoteAddress", IObject.Type.OBJECT, new ObjectReference(heap, 0x2000))));
		// Only the locale and the channel are roots; the strings and both socket addresses stay
		// reachable through their fields.
		heap.addGCRoot(0x1000, 0, GCRootInfo.Type.JAVA_LOCAL);
		heap.addGCRoot(0x3000, 0, GCRootInfo.Type.JAVA_LOCAL);
		heap.finish();
		// The expected name joins en, GB and the empty variant with spaces, which leaves a
		// trailing space.
		assertEquals("en GB ", heap.getObject(heap.mapAddressToId(0x1000)).getClassSpecificName());
		// The local address has no hostname and shows only its port, 40000; the remote one shows
		// db.example:5432.
		assertEquals("local: 40000, remote: db.example:5432", heap.getObject(heap.mapAddressToId(0x3000)).getClassSpecificName());
	}

	static List<FieldDescriptor> descriptors(String... names) {
		return java.util.Arrays.stream(names).map(n -> new FieldDescriptor(n, IObject.Type.OBJECT)).toList();
	}

	/** A String object at address holding text; gives the field that refers to it. */
	static Field string(HeapSnapshot heap, long address, String field, String text) {
		// Callers space strings 0x100 apart, so the char array at address + 0x40 stays clear of
		// the next object; for example, the string at 0x1100 keeps its chars at 0x1140.
		heap.addInstance(address, 0x110, List.of(new Field("value", IObject.Type.OBJECT, new ObjectReference(heap, address + 0x40))));
		heap.addPrimitiveArray(address + 0x40, IObject.Type.CHAR, text.toCharArray());
		return new Field(field, IObject.Type.OBJECT, new ObjectReference(heap, address));
	}
}
