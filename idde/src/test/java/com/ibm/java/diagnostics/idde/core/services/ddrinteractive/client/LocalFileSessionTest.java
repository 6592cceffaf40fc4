/*
 * Opens one session for the whole class on a small text dump in a temp folder, with the cache root
 * and plugin search path set as system properties before ServiceManager opens it, and shuts the
 * service down after all tests. Each test sends a path through session.execute or session.rest and
 * checks the result type, XPath values read from the returned XML, or message text. The session,
 * cache and plugin property are shared, so a test that changes the property puts it back, and the
 * test that closes a session uses its own client.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.core.invlog.metatag.ContextMetaTag;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.testplugins.HeapSizeCommand;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.xpath.XPathConstants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/**
 * Sessions on a dump through IDDRService.open("file:...") -> LocalFileAdapter -> RESTManager.
 */
class LocalFileSessionTest {

	/**
	 * Static so the folder outlives each test, matching the static session made in openSession.
	 */
	@TempDir
	static Path dir;

	static ServiceManager service;
	static IDDRSession session;
	static URL url;

	@BeforeAll
	static void openSession() throws Exception {
		Path cache = Files.createDirectories(dir.resolve("cache"));
		System.setProperty("com.ibm.java.diagnostics.idde.core.cache.root", cache.toString());
		// the test plugin is found on the plugin search path
		System.setProperty("com.ibm.java.diagnostics.plugins",
				new File(HeapSizeCommand.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		// The three objects at 1000, 1018 and 1030 sit in the heap section; the two 24-byte
		// Strings total 48 and all three total 24 + 24 + 16 = 64, the numbers later tests expect.
		Path dump = dir.resolve("core.dmp");
		Files.writeString(dump, String.join("\n", "DTFJ-STANDIN-DUMP 1",
				"system host=box os=Linux cpu=amd64 cpus=4 memory=8589934592",
				"addressspace 0x0",
				"section heap 1000 200 readonly",
				"process 4242 11 java -Xmx1g App",
				"thread 0x10 current",
				"runtime 17.0.9 JRE 17.0.9 Linux amd64",
				"javathread main",
				"loader app",
				"class 1 java.lang.String",
				"class 17 App",
				"heap default",
				"object 1000 24 java.lang.String",
				"object 1018 24 java.lang.String",
				"object 1030 16 App", ""));
		url = dump.toUri().toURL();
		service = new ServiceManager();
		session = service.open(url, "client1");
	}

	@AfterAll
	static void shutdown() {
		service.shutdown();
	}

	/**
	 * Evaluated as STRING, so an XPath that matches nothing yields an empty string rather than
	 * null.
	 */
	private static String xpath(OpResult result, String expression) throws Exception {
		return (String) result.xpath(expression, XPathConstants.STRING);
	}

	@Test
	void listsContextsAndArtifacts() throws Exception {
		OpResult contexts = session.execute("ctx");
		assertEquals(OpResult.ResultType.OK_WITHDATA, contexts.getResult());
		// The predicate picks only the context that has a jvm child.
		assertEquals("0", xpath(contexts, "//ctx[jvm]/@id"));
		assertEquals("17.0.9", xpath(contexts, "//ctx/jvm/version"));
		ContextMetaTag tag = new ContextMetaTag(); // as the navigator reads each context
		tag.setTag((Node) contexts.xpath("//ctx", XPathConstants.NODE));
		assertTrue(tag.hasJVM());
		assertEquals("4242", tag.getProcessId());

		OpResult artifacts = session.execute("artifact");
		assertEquals("core", xpath(artifacts, "//artifact/@type"));
		assertEquals("STANDIN", xpath(artifacts, "//artifact/@format"));
	}

	@Test
	void runsCommandsOnTheDump() throws Exception {
		OpResult classes = session.execute("jvm/0/ext/info?param1=class");
		assertEquals(OpResult.ResultType.OK_WITHDATA, classes.getResult(), classes.toString());
		// (?s) lets .* run across lines; the row must show the count 2 and the 48 bytes of the two
		// Strings.
		assertTrue(classes.getData().matches("(?s).*\\s2\\s+48\\s+java.lang.String.*"), classes.getData());

		OpResult plugin = session.execute("jvm/0/ext/heapsize");
		// 64 is the sum of all three object sizes in the default heap.
		assertTrue(plugin.getData().contains("default 64"), plugin.toString());

		OpResult unknown = session.execute("jvm/0/ext/nosuchcommand");
		assertTrue(unknown.isError());
		assertTrue(unknown.toString().contains("Unrecognised command: nosuchcommand"), unknown.toString());
		// a message ends its line, so the log's closing '}' starts one
		assertEquals("No context 3" + System.lineSeparator(), session.execute("jvm/3/ext/info?param1=proc").getMessage());
		// the log's Switch Context menu sends '!context <id>'
		assertTrue(session.execute("jvm/0/ext/context?param1=0").getData().contains("Context 0: ASID 0x0 PID 4242"));
	}

	@Test
	void helpListsThePaths() throws Exception {
		OpResult help = session.execute("help");
		assertTrue(help.getData().contains("executeDDRCommand"), help.toString());
	}

	/** A finished answer is not kept as pending work: asking again gives the data again. */
	@Test
	void repeatedRequestsGiveTheirDataAgain() throws Exception {
		for (int i = 0; i < 2; i++) {
			OpResult artifacts = session.execute("artifact");
			assertEquals(OpResult.ResultType.OK_WITHDATA, artifacts.getResult(), artifacts.toString());
			assertEquals("core", xpath(artifacts, "//artifact/@type"));
			assertTrue(session.execute("help").getData().contains("executeDDRCommand"));
		}
	}

	@Test
	void listsAndReloadsPlugins() throws Exception {
		OpResult plugins = session.rest("/plugins");
		assertEquals(HeapSizeCommand.class.getName(), xpath(plugins, "//ext/@id"));
		assertEquals("heapsize", xpath(plugins, "//ext/names/name"));

		assertTrue(session.rest("/plugins?reload=true").isOK());
	}

	@Test
	void findsPluginJarsInAFolderOnTheSearchPath() throws Exception {
		Path imported = Files.createDirectories(dir.resolve("imported"));
		String name = HeapSizeCommand.class.getName().replace('.', '/') + ".class";
		// The jar holds only the HeapSizeCommand class file, copied from the test classpath.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(imported.resolve("heap.jar")))) {
			jar.putNextEntry(new JarEntry(name));
			jar.write(HeapSizeCommand.class.getResourceAsStream("/" + name).readAllBytes());
		}
		// setProperty returns the old path, which finally restores so later tests still find the
		// original plugin.
		String path = System.setProperty("com.ibm.java.diagnostics.plugins", imported.toString());
		try {
			assertTrue(xpath(session.rest("/plugins"), "//ext/@path").contains("heap.jar"));
		} finally {
			System.setProperty("com.ibm.java.diagnostics.plugins", path);
		}
	}

	@Test
	void cachesResultsUnderTheCacheRoot() throws Exception {
		// The first request fills the cache; the second must still yield App, matched by the
		// modifiers 17 from the dump's class line.
		session.execute("jvm/0/classes");
		try (var files = Files.walk(dir.resolve("cache"))) {
			assertTrue(files.anyMatch(Files::isRegularFile), "nothing cached");
		}
		OpResult cached = session.execute("jvm/0/classes");
		assertEquals("App", xpath(cached, "//class[@modifiers='17']/@name"));
	}

	@Test
	void closingLeavesTheSessionToItsOtherClients() throws Exception {
		// A second client on the same URL; after it closes, its own requests fail while the shared
		// session keeps working.
		IDDRSession other = service.open(url, "client3");
		assertTrue(other.execute("ctx").isOK());
		assertTrue(other.close(url).isOK());
		assertEquals(OpResult.ResultType.ERROR, other.execute("ctx").getResult());
		assertTrue(session.execute("ctx").isOK());
	}

	@Test
	void reportsPathErrors() throws Exception {
		assertTrue(session.execute("/ctx").isError());
		assertTrue(session.execute("jvm/0/nosuchpath").isError());
		// Opening a missing file still gives a session; the failure shows when a request runs.
		IDDRSession missing = service.open(new File(dir.toFile(), "missing.dmp").toURI().toURL(), "client2");
		assertEquals(OpResult.ResultType.ERROR_INVALID_ARG, missing.execute("ctx").getResult());
	}
}
