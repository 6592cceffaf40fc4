/*
 * Checks that the hyperlink detectors of the investigation log configuration, built on a started
 * session, turn a known bang command into a link labelled with the command's description and turn
 * a URL into a link. Every detector is asked at offsets inside each word, and the collected links
 * are compared as text plus type label. An unknown command adds no link. The display and the
 * plugin.xml registry are set up before the configuration is made, and the configuration and
 * service are released in finally.
 */
package com.ibm.java.diagnostics.idde.editors.invlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Hyperlinks of the investigation log's viewer configuration: its detectors (with those of plugin.xml,
 * each handed the session) link a known command to its description, and a URL.
 */
class IInvestigationLogConfigurationTest {

	@TempDir
	Path dir;

	@Test
	void linksCommandsAndURLs() throws Exception {
		// Skips the whole test when the DISPLAY variable is unset.
		TestSession.display();
		TestSession.registry();
		ServiceManager service = new ServiceManager();
		// Starts as null so finally disposes only a configuration that was actually built.
		IInvestigationLogConfiguration config = null;
		try {
			config = new IInvestigationLogConfiguration(TestSession.open(service, dir), null);
			IHyperlinkDetector[] detectors = config.getHyperlinkDetectors(null);
			String log = "!heapsize all see https://example.com/heaps !nosuch\n";
			Document doc = new Document(log);
			// A proxy viewer that answers only getDocument and returns null for every other
			// method, which is all the detectors are given here.
			ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> method.getName().equals("getDocument") ? doc : null);
			List<String> links = new ArrayList<String>();
			// Each probe sits inside a word rather than on its start; "apsize" falls mid-way
			// through "!heapsize".
			for (String at : new String[] { "apsize", "example", "nosuch" }) {
				for (IHyperlinkDetector detector : detectors) {
					IHyperlink[] found = detector.detectHyperlinks(viewer, new Region(log.indexOf(at), 0), false);
					// A detector that finds nothing may return null, so null is checked before the
					// length.
					for (int i = 0; found != null && i < found.length; i++) {
						links.add(doc.get(found[i].getHyperlinkRegion().getOffset(), found[i].getHyperlinkRegion().getLength()) + " "
								+ found[i].getTypeLabel());
					}
				}
			}
			// "!nosuch" contributes nothing, and the URL link has a null type label.
			assertEquals(List.of("!heapsize bytes of objects per heap", "https://example.com/heaps null"), links);
		} finally {
			if (config != null) {
				config.dispose();
			}
			// Runs even if building the configuration failed.
			service.shutdown();
		}
	}
}
