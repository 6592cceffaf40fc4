/*
 * Builds a heap with a dom4j configuration document, viewer and Content Manager settings, a
 * package, a jar with its manifest and a dispatcher list, then checks the text of each overview
 * query. The settings query reads the document by walking the content lists from the document to
 * each parameter element, then its attribute and text nodes. The manifest is reached from the
 * JarFile through a SoftReference, and its attributes are keyed by Attributes$Name objects.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The overview queries: settings, process information and the manifests of the jar files. */
class OverviewQueriesTest {
	static CognosHeap heap;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// the CCL configuration document: <parameters><parameter name="maxThreads">12</parameter></parameters>
		CognosHeap.Ref parameter = heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", "parameter"),
				"attributes", heap.list(heap.obj("org.dom4j.tree.DefaultAttribute", "qname", heap.obj("org.dom4j.QName", "name", "name"), "value", "maxThreads")),
				"content", heap.list(heap.obj("org.dom4j.tree.DefaultText", "text", "12")));
		// The parameters element holds the one parameter, and the document holds the parameters
		// element.
		CognosHeap.Ref parameters = heap.obj("org.dom4j.tree.DefaultElement", "qname", heap.obj("org.dom4j.QName", "name", "parameters"),
				"content", heap.list(parameter));
		// The parameter's name attribute, maxThreads, and its text node, 12, make the settings
		// row.
		heap.obj("com.cognos.cclcfgapi.CCLConfiguration2", "m_ConfigDoc", heap.obj("org.dom4j.tree.DefaultDocument", "content", heap.list(parameters)));
		// A property set with one viewer entry, whose name and value are both checked for.
		heap.propsOf("com.cognos.viewer.utility.PropertySet", "VIEWER_MAX_PAGES", "40");
		// The cache limit 512 is the Content Manager value the settings output must contain.
		heap.obj("com.cognos.cm.server.AdvancedSettings", "CM_CACHE_LIMIT", 512);

		// The package's name, version, title and vendor form one row of the process information.
		heap.obj("java.lang.Package", "pkgName", "com.cognos.pogo", "implVersion", "11.2.4", "implTitle", "dispatcher", "implVendor", "IBM");
		// Implementation-Title gives the first column of the manifest row and
		// Implementation-Version the last.
		CognosHeap.Ref attributes = heap.map(heap.obj("java.util.jar.Attributes$Name", "name", "Implementation-Title"), "content manager",
				heap.obj("java.util.jar.Attributes$Name", "name", "Implementation-Version"), "11.2.4.1");
		CognosHeap.Ref manifest = heap.obj("java.util.jar.Manifest", "attr", heap.obj("java.util.jar.Attributes", "map", attributes));
		// The jar's path sits between the title and the version in the row.
		heap.obj("java.util.jar.JarFile", "name", "/opt/cognos/webapps/p2pd/WEB-INF/lib/cm.jar",
				"manRef", heap.obj("java.lang.ref.SoftReference", "referent", manifest));
		// The map key and the element's path are the same URL, which is why it fills both columns
		// of the first row.
		heap.obj("com.cognos.pogo.config.DispatcherList", "pathMap", heap.map("http://disp-a:9300/p2pd",
				heap.obj("com.cognos.pogo.config.DispatcherListElement", "path", "http://disp-a:9300/p2pd", "name", "disp-a", "serverGroup", "reports")));
		heap.finish();
	}

	@Test
	void settingsOfTheConfigurationDocumentViewerAndContentManager() throws Exception {
		String settings = heap.run("system_setting");
		// The header is followed directly by the one parameter row.
		assertTrue(settings.contains("Parameter | Value\n    maxThreads | 12"), settings);
		assertTrue(settings.contains("VIEWER_MAX_PAGES") && settings.contains("40"), settings);
		assertTrue(settings.contains("512"), settings);
	}

	@Test
	void dispatchersOfTheArchitecture() throws Exception {
		String architecture = heap.run("BIArchitecture");
		// one row per value of the dispatcher, the end point shown on its first row only
		assertTrue(architecture.contains("End points | Details\n    http://disp-a:9300/p2pd | http://disp-a:9300/p2pd\n")
				&& architecture.contains("\n     | disp-a\n") && architecture.contains("\n     | reports\n"), architecture);
	}

	@Test
	void processVersionsAndManifests() throws Exception {
		String process = heap.run("bi_process_info");
		// Used Heap Size appears next to the package row.
		assertTrue(process.contains("Used Heap Size") && process.contains("com.cognos.pogo | 11.2.4 | dispatcher | IBM"), process);

		String manifests = heap.run("manifest");
		assertTrue(manifests.contains("content manager | /opt/cognos/webapps/p2pd/WEB-INF/lib/cm.jar | 11.2.4.1"), manifests);
	}
}
