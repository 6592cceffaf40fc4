/*
 * Runs the TokenScanner through a DefaultDamagerRepairer over a whole document and reads back the
 * foreground colours of the style ranges it produces. A block comment, the pi line, a known
 * command name and a hex address each get a colour, and other text gets none. The second test
 * builds one scanner, then builds and disposes another on a second session, and checks that the
 * first scanner's comment colour is still not disposed. Both tests need a display, and each
 * disposes its scanner and shuts down its service in finally.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Colouring of an investigation log: the presentation the configuration's damager/repairer makes with
 * the TokenScanner (and the token scanner extensions of plugin.xml).
 */
class TokenScannerTest {

	@TempDir
	Path dir;

	@Test
	void coloursCommentsInstructionsAddressesAndCommands() throws Exception {
		// Colours need a display; the test is skipped without one.
		TestSession.display();
		TestSession.registry();
		ServiceManager service = new ServiceManager();
		TokenScanner scanner = null;
		try {
			scanner = new TokenScanner(TestSession.open(service, dir));
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
			Document doc = new Document("/* notes */\n#link=file:/tmp/core.dmp\n!heapsize at 0x10 now\n!nosuch\n");
			repairer.setDocument(doc);
			TextPresentation presentation = new TextPresentation();
			// One region over the whole document, in the default content type, so every line is
			// scanned.
			repairer.createPresentation(presentation, new TypedRegion(0, doc.getLength(), IDocument.DEFAULT_CONTENT_TYPE));
			List<String> coloured = new ArrayList<String>();
			for (Iterator<StyleRange> it = presentation.getAllStyleRangeIterator(); it.hasNext();) {
				StyleRange range = it.next();
				// Only ranges with a foreground are kept, so uncoloured text drops out of the
				// list.
				if (range.foreground != null) {
					coloured.add(doc.get(range.start, range.length).trim() + " " + range.foreground.getRGB());
				}
			}
			// Only the name "!heapsize" is coloured, not its arguments; besides it only "0x10" is
			// coloured, and "!nosuch" gets nothing.
			assertEquals(List.of("/* notes */ RGB {128, 0, 0}", "#link=file:/tmp/core.dmp RGB {204, 204, 204}",
					"!heapsize RGB {0, 128, 0}", "0x10 RGB {0, 0, 99}"), coloured);
		} finally {
			if (scanner != null) {
				scanner.dispose();
			}
			service.shutdown();
		}
	}

	@Test
	void closingOneEditorKeepsTheColoursOfAnother() throws Exception {
		TestSession.display();
		TestSession.registry();
		ServiceManager service = new ServiceManager();
		TokenScanner open = null;
		try {
			open = new TokenScanner(TestSession.open(service, dir));
			// A second scanner on its own session, disposed before the first one is used.
			new TokenScanner(TestSession.open(service, dir)).dispose();
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(open);
			Document doc = new Document("/* notes */\n");
			repairer.setDocument(doc);
			TextPresentation presentation = new TextPresentation();
			repairer.createPresentation(presentation, new TypedRegion(0, doc.getLength(), IDocument.DEFAULT_CONTENT_TYPE));
			// The comment is the only text in this document, so it is the first range.
			StyleRange comment = presentation.getAllStyleRangeIterator().next();
			assertFalse(comment.foreground.isDisposed());
		} finally {
			if (open != null) {
				open.dispose();
			}
			service.shutdown();
		}
	}
}
