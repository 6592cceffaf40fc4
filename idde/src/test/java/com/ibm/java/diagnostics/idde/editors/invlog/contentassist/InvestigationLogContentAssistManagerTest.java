/*
 * Asks the content assist manager, built once per class on a session of a small dump, for
 * proposals at the end of the given text. A proxy viewer supplies the document. After a bang the
 * proposals are the session's command names that start with the typed prefix. After a
 * slash-separated path they are the dump's class names with that prefix. A proposal recorded as
 * last used is listed first, above a separator line.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Content assist on an investigation log as the editor's configuration installs it: the manager with its
 * own processors and those of plugin.xml, asked for proposals at the end of the typed text.
 */
class InvestigationLogContentAssistManagerTest {

	@TempDir
	static Path dir;

	static ServiceManager service;
	static InvestigationLogContentAssistManager manager;

	@BeforeAll
	static void install() throws Exception {
		// Installed before the manager is made so the processors from plugin.xml can be found.
		TestSession.registry();
		service = new ServiceManager();
		manager = new InvestigationLogContentAssistManager(new ContentAssistant(), TestSession.open(service, dir));
	}

	@AfterAll
	static void shutdown() {
		service.shutdown();
	}

	private static ICompletionProposal[] propose(String text) {
		Document doc = new Document(text);
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(InvestigationLogContentAssistManagerTest.class.getClassLoader(),
				new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> method.getName().equals("getDocument") ? doc : null);
		// The caret is the document length, so proposals are for the text just before the end.
		return manager.computeCompletionProposals(viewer, doc.getLength());
	}

	private static List<String> names(String text) {
		List<String> names = new ArrayList<String>();
		for (ICompletionProposal proposal : propose(text)) {
			names.add(proposal.getDisplayString());
		}
		return names;
	}

	@Test
	void proposesTheSessionsCommandsAfterABang() {
		// Only the bang on the last line counts; the #link line before it doesn't change the list.
		assertEquals(List.of("close", "context", "heapsize", "help", "info", "plugins"), names("#link=file:/tmp/core.dmp\n!"));
		// Prefix "he" after other words keeps both "heapsize" and "help".
		assertEquals(List.of("heapsize", "help"), names("see !he"));
		// No command starts with "x", and text without a bang or a slash gets nothing.
		assertEquals(List.of(), names("!x"));
		assertEquals(List.of(), names("no bang"));
		// The extra info is the name, a newline, then the description that HeapSizeCommand
		// returns.
		assertEquals("heapsize\nbytes of objects per heap", propose("!heap")[0].getAdditionalProposalInfo());

		// a used proposal comes first, above a separator as wide as the widest name
		InvestigationLogCompletionProposal help = (InvestigationLogCompletionProposal) propose("!help")[0];
		help.getProcessor().setLastCompletionProposal(help); // as applying the proposal does
		// The separator is eight dashes, the length of "heapsize", the widest name listed.
		assertEquals(List.of("help", "--------", "heapsize", "help"), names("!he"));
		// The remembered "help" doesn't start with "i", so neither it nor the separator appears.
		assertEquals(List.of("info"), names("!i"));
	}

	@Test
	void proposesTheDumpsClassesAfterASlash() {
		assertEquals(List.of("java/lang/String"), names("!info class java/lang/S"));
		assertEquals(List.of("java/lang/String", "java/util/List"), names("java/"));
		// Only java/lang/String starts with "java/lang", so it is proposal 0.
		assertEquals("public java/lang/String", propose("java/lang")[0].getAdditionalProposalInfo());
	}
}
