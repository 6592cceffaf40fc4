/*
 * Runs one heap analyzer mode as an Eclipse Memory Analyzer query and returns its report. execute
 * wraps the snapshot in a Heap adapter and lets a subclass tune it through initializeHeap. It then
 * streams the analyzer's ASCII output into a string through WriterOutputStream. During the run,
 * NameProviderImpl and HTMLFormatterImpl turn object ids into names and query links, and this
 * object, as the analysis listener, gathers each reported leaked id into a shared set. When
 * pathsToGcRoots is set, those ids feed a GC-roots tree shown beside the text.
 */
package com.ibm.ws.heapdump.mat;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.PathToGCRootsTree;
import com.ibm.ws.heapdump.AnalysisListener;
import com.ibm.ws.heapdump.Heap;
import com.ibm.ws.heapdump.HeapAnalyzer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IQueryContext;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.registry.QueryObjectLink;
import org.eclipse.mat.query.results.CompositeResult;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

/**
 * General text query superclass.
 */
public abstract class AbstractTextQuery implements IQuery, AnalysisListener {

	@Argument
	public ISnapshot snapshot;

	@Argument
	public IQueryContext context;

	@Argument
	public boolean pathsToGcRoots;

	/** 
	 * Gets WASHDA mode to run (e.g. "analyzeclleaks", "analyzeejbc", etc.)
	 */
	protected abstract String getAnalyzerCommandName();

	public IResult execute(IProgressListener listener) throws SnapshotException {

		// If the DTFJ class is missing, this step is skipped, but a snapshot failure aborts the
		// query as an Error.
		Class<?> javaRuntimeClass;
		try {
			//Request the JavaRuntime addon before the heap adapter is created,
			//  so that any side effects of the request happen up front.
			javaRuntimeClass = Class.forName("com.ibm.dtfj.java.JavaRuntime");
			snapshot.getSnapshotAddons(javaRuntimeClass); //ignore return, don't want it
		} catch (ClassNotFoundException e) {
			//Nothing
		} catch (SnapshotException ex) {
			throw new Error(ex);
		}

		Heap heap = new SnapshotHeapImpl(snapshot, listener);
		initializeHeap(heap);
		// The progress wrapper goes on after initializeHeap, so subclasses configure the bare
		// adapter.
		heap = Util.createProgressListenerHeap(heap, listener);

		StringWriter writer = new StringWriter();
		// This object is passed as the listener, so foundLeakedCCL fills leaked before the result
		// is built below.
		HeapAnalyzer.analyze(heap, getAnalyzerCommandName(), new WriterOutputStream(writer), new NameProviderImpl(), new HTMLFormatterImpl(), this);
		IResult result = new TextResult(writer.toString(), true);

		if (pathsToGcRoots) {
			// Entries take the form classRegex:field1,field2, as parsed by convert, and this one
			// keeps the referent field of references out of the traced paths.
			List<String> excludes = Arrays.asList(new String[] { "java.lang.ref.Reference:referent" });
			Map<IClass, Set<String>> excludeMap = convert(snapshot, excludes);
			result = new CompositeResult(new IResult[] { result, new PathToGCRootsTree(snapshot, leaked.toArray(), listener, excludeMap) });
		}

		return result;
	}

	/**
	 * Allows subclasses to configure the query before it is run.
	 */
	protected void initializeHeap(Heap heap) {
		//nothing
	}

	private static class WriterOutputStream extends OutputStream {

		private Writer writer;

		WriterOutputStream(Writer writer) {
			this.writer = writer;
		}

		/**
		 * Each byte becomes one char: 0x41 passes as 'A', but 0x80, or any sign-extended negative
		 * byte, keeps bits above 0x7f and is rejected.
		 */
		public void write(int b) throws IOException {
			//Only ASCII output is supported
			if ((b & ~0x7f) != 0)
				throw new IOException();
			writer.write(b);
		}

	}

	private class NameProviderImpl implements HeapAnalyzer.NameProvider {

		public String getName(int id) {
			IObject iobject;
			try {
				iobject = snapshot.getObject(id);
			} catch (SnapshotException e) {
				throw new RuntimeException(e);
			}
			return ClassSpecificNameResolverRegistry.resolve(iobject);
		}

	}

	private class HTMLFormatterImpl implements HeapAnalyzer.HTMLFormatter {

		public String createObjectHref(int object) {
			String externalId;
			try {
				externalId = context.mapToExternalIdentifier(object);
			} catch (SnapshotException ex) {
				throw new RuntimeException(ex);
			}
			return QueryObjectLink.forObject(externalId);
		}

	}

	/**
	 * Holds the ids from foundLeakedCCL for the life of this query object and is not cleared here.
	 */
	private SetInt leaked = new SetInt();

	public void foundLeakedCCL(int objectId) {
		leaked.add(objectId);
	}

	/**
	 * For "java.lang.ref.Reference:referent", the colon at index 23 splits off the regex
	 * java.lang.ref.Reference and the set {referent}, and each matching class, subclasses
	 * included, maps to that set. An entry with no colon maps its classes to null, a later entry
	 * overwrites an earlier one for the same class, and a null or empty list returns null.
	 */
	protected static Map<IClass, Set<String>> convert(ISnapshot snapshot, List<String> excludes) throws SnapshotException {
		Map<IClass, Set<String>> excludeMap = null;
		if (excludes != null && !excludes.isEmpty()) {
			excludeMap = new HashMap<IClass, Set<String>>();
			for (String entry : excludes) {
				String pattern = entry;
				Set<String> fields = null;
				int colon = entry.indexOf(':');
				if (colon >= 0) {
					fields = new HashSet<String>();
					StringTokenizer tokens = new StringTokenizer(entry.substring(colon + 1), ",");
					while (tokens.hasMoreTokens())
						fields.add(tokens.nextToken());
					pattern = pattern.substring(0, colon);
				}
				for (IClass clazz : snapshot.getClassesByName(Pattern.compile(pattern), true))
					excludeMap.put(clazz, fields);
			}
		}
		return excludeMap;
	}

}
