/*
 * Opens one session for the class and tests the DTFJ command dictionary that Library keeps for it.
 * The tests cover the heapsize entry (description, config, annotation properties, proposals),
 * matching typed text against command names, finding the command region under a caret, and the
 * token that DictionaryPatternRule gives a command. The last test runs an XML structure blob
 * through struct.xslt and checks that constants are listed by name and fields by offset. The
 * service is shut down after all tests.
 */
package com.ibm.java.diagnostics.idde.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;
import com.ibm.java.diagnostics.idde.editors.invlog.scanner.DictionaryPatternRule;

import java.nio.file.Path;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The investigation log's command dictionary on a session of a dump: the commands the session
 * lists, how typed text is matched against them, and the token the editor's scanner makes of them.
 */
class DictionaryTest {

	@TempDir
	static Path dir;

	static ServiceManager service;
	static SessionAdapter session;

	@BeforeAll
	static void openSession() throws Exception {
		service = new ServiceManager();
		session = TestSession.open(service, dir);
	}

	@AfterAll
	static void shutdown() {
		service.shutdown();
	}

	@Test
	void listsTheSessionsPluginCommands() {
		DTFJCommandDictionary dictionary = Library.getInstance(session).getDictionary(DTFJCommandDictionary.class);
		Command command = dictionary.get("heapsize");
		assertEquals("bytes of objects per heap", command.getDescription());
		assertEquals("DTFJPluginConfig", command.getConfig());
		// Annotation properties come back as strings; the runtime = true of HeapSizeCommand reads
		// as "true".
		assertEquals("true", command.getAnnotations().get("com.ibm.dtfj.plugins.DTFJPlugin").getProperty("runtime"));
		assertEquals("heapsize", command.getCompletionProposals().get(0).getDisplayString());
	}

	@Test
	void matchesCommandsAtWordEnds() {
		CommandDictionary dictionary = Library.getInstance(session).getDictionary(DTFJCommandDictionary.class);
		assertEquals("heapsize", dictionary.findCommand("heapsize"));
		// A name matches when the text ends, or a space or "[" follows it, as in the next line.
		assertEquals("heapsize", dictionary.findCommand("heapsize all"));
		assertEquals("heapsize", dictionary.findCommand("heapsize[1:2] all"));
		// "heapsizes" runs on past the name, so nothing matches.
		assertNull(dictionary.findCommand("heapsizes"));
		assertTrue(dictionary.isCommandSupported("heapsize x"));
		assertFalse(dictionary.isCommandSupported("nosuch"));
		// Built-in commands such as "info" are listed alongside the plugin commands.
		assertTrue(dictionary.isCommandSupported("info class")); // built-in commands are listed too
	}

	@Test
	void findsTheCommandUnderTheCaret() {
		CommandDictionary dictionary = Library.getInstance(session).getDictionary(DTFJCommandDictionary.class);
		Document doc = new Document("#link=file:/x\nsee !heapsize all\n");
		ITextViewer viewer = (ITextViewer) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> method.getName().equals("getDocument") ? doc : null);
		// "#link=file:/x\n" is 14 characters and "see " is 4, so the bang is at 18.
		int bang = doc.get().indexOf('!');
		// A caret at bang + 3 is inside the name, so the region runs from the bang for the 9
		// characters of "!heapsize".
		assertEquals(new Region(bang, "!heapsize".length()), dictionary.getRegionForCommand(viewer, new Region(bang + 3, 1)));
		// The name is 9 characters long, so bang + 12 lands in "all" and there is no command
		// region.
		IRegion afterName = dictionary.getRegionForCommand(viewer, new Region(bang + 12, 1));
		assertNull(afterName);
		// Offset 2 is in the #link line, where there is no command.
		assertNull(dictionary.getRegionForCommand(viewer, new Region(2, 1)));
	}

	@Test
	void scannerMarksTheCommandNameOnly() {
		Token command = new Token("command");
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(new IRule[] { new DictionaryPatternRule(session, DTFJCommandDictionary.class, command) });
		Document doc = new Document("!heapsize all");
		scanner.setRange(doc, 0, doc.getLength());
		assertEquals(command, scanner.nextToken());
		assertEquals(0, scanner.getTokenOffset());
		// The token covers the bang and the name only, 9 characters, not " all".
		assertEquals("!heapsize".length(), scanner.getTokenLength());
	}

	@Test
	void structureStylesheetListsConstantsAndFieldsByOffset() throws Exception {
		// Constants are given as B then A, and fields as offset 8 then offset 0, so the expected
		// output shows the reordering.
		OpResult blob = new OpResult("<blob><struct name=\"J9Class\" cmd=\"j9class\"><consts><const name=\"B\" value=\"2\"/>"
				+ "<const name=\"A\" value=\"1\"/></consts><fields><field name=\"size\" declaredType=\"U32\" offset=\"8\"/>"
				+ "<field name=\"flags\" declaredType=\"UDATA\" offset=\"0\"/></fields></struct>"
				+ "<struct name=\"J9Object\" cmd=\"j9object\"><consts/><fields/></struct></blob>", OpResult.ResultType.OK_WITHDATA);
		// Constants come out sorted by name (A before B) and fields by offset (0 before 8), each
		// field written as "offset : type name;", with one tab per level.
		assertEquals("J9Class\n\tConstants\n\t\tA 1\n\t\tB 2\n\tFields\n\t\t0 : UDATA flags;\n\t\t8 : U32 size;\n",
				blob.transform("/data/xslt/struct.xslt", null, "//struct[@cmd='j9class']"));
		// A struct with empty constants and fields still prints both headings.
		assertEquals("J9Object\n\tConstants\n\tFields\n", blob.transform("/data/xslt/struct.xslt", null, "//struct[@cmd='j9object']"));
	}
}
