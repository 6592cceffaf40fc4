/*
 * Builds two partitionings of one log document and checks them. The "Annotations" partitioning
 * comes from AnnotationScanner and groups a command with its brace block of results. The default
 * partitioning comes from PartitionScanner on a session and splits out the pi line, comments, a
 * known command's name and the closing brace. The test then asks the scanner for the hover of the
 * command partition and checks it shows the command's name and description, and that the pi
 * partition has no hover. The service is shut down in finally.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client.ServiceManager;
import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Partitioning of an investigation log as InvestigationLogDocumentProvider sets it up (its workspace-bound
 * file provider can't be made outside the workbench): the "Annotations" partitioning of the
 * AnnotationScanner, the default one of the PartitionScanner with the scanner extensions of plugin.xml,
 * and the hover the editor sets for the command partition.
 */
class PartitionScannerTest {

	@TempDir
	Path dir;

	@Test
	void partitionsTheLogAndHoversOverCommands() throws Exception {
		// Installed first so the scanner can pick up the scanner extensions of plugin.xml.
		TestSession.registry();
		ServiceManager service = new ServiceManager();
		try {
			PartitionScanner scanner = new PartitionScanner(TestSession.open(service, dir));
			// In order: a pi line, a comment, a known command with an index and a results block,
			// and an unknown command with no block.
			String log = "#link=file:/tmp/core.dmp\n// heaps\n!heapsize[0] {\nheap default 0x10\n}\n!nosuch all\n";
			Document doc = new Document(log);
			AnnotationScanner annotations = new AnnotationScanner();
			IDocumentPartitioner partitioner = new FastPartitioner(annotations, annotations.getContentTypes());
			partitioner.connect(doc);
			// A named partitioning, so it stays beside the default one set later.
			doc.setDocumentPartitioner("Annotations", partitioner);
			// Only "!heapsize[0]" is followed by braces, so only it becomes a results partition;
			// "!nosuch all" and the comment stay in the default type.
			assertEquals(List.of("annotation.pi #link=file:/tmp/core.dmp", IDocument.DEFAULT_CONTENT_TYPE + " // heaps",
					"annotation.command.results !heapsize[0] {\nheap default 0x10\n}", IDocument.DEFAULT_CONTENT_TYPE + " !nosuch all"),
					partitions(doc, doc.computePartitioning("Annotations", 0, doc.getLength(), false)));

			// the content types are the scanner's token keys, the DDR partition scanner's command and structure among them
			partitioner = new FastPartitioner(scanner, scanner.getTokens().keySet().toArray(new String[0]));
			partitioner.connect(doc);
			doc.setDocumentPartitioner(partitioner);
			List<ITypedRegion> regions = new ArrayList<ITypedRegion>();
			// Each probe is the first offset of its marker; getPartition gives the partition
			// covering it.
			for (String at : new String[] { "#link", "// heaps", "!heapsize", "heap default", "}", "!nosuch" }) {
				regions.add(doc.getPartition(log.indexOf(at)));
			}
			// Only the name "!heapsize" is a command partition. The index and the block body fall
			// in the default type, and the lone closing brace is a terminate partition. The
			// unknown command is left in the default type.
			assertEquals(List.of("idde.pi #link=file:/tmp/core.dmp", "idde.comment // heaps", "idde.command !heapsize",
					IDocument.DEFAULT_CONTENT_TYPE + " [0] {\nheap default 0x10", "idde.command.terminate }",
					IDocument.DEFAULT_CONTENT_TYPE + " !nosuch all"), partitions(doc, regions.toArray(new ITypedRegion[0])));
			// Both ".internal" token keys are registered even though no probe falls in them.
			assertEquals(List.of("idde.command.internal", "idde.structure.internal"),
					scanner.getTokens().keySet().stream().filter(type -> type.endsWith(".internal")).sorted().toList());

			ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> method.getName().equals("getDocument") ? doc : null);
			ITextHoverExtension2 hover = (ITextHoverExtension2) scanner.getHoverForContentType("idde.command");
			// The region is found from an offset inside the name, not at the bang.
			IRegion command = scanner.getHoverForContentType("idde.command").getHoverRegion(viewer, log.indexOf("apsize"));
			assertEquals("heapsize\nbytes of objects per heap", hover.getHoverInfo2(viewer, command));
			// The pi partition has no hover.
			assertNull(scanner.getHoverForContentType("idde.pi"));
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Pairs each region's type with its trimmed text, so line ends don't affect the comparison.
	 */
	private static List<String> partitions(IDocument doc, ITypedRegion[] regions) throws Exception {
		List<String> found = new ArrayList<String>();
		for (ITypedRegion region : regions) {
			found.add(region.getType() + " " + doc.get(region.getOffset(), region.getLength()).trim());
		}
		return found;
	}
}
