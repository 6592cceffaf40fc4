/*
 * Query that gathers every instance and class object of classes matching the com.ibm.xml.xci
 * pattern, subclasses included. It expands them to their retained set and feeds that set to the
 * built-in merged shortest paths to GC roots query. Common weak and tracing references are
 * excluded so that mainly strong holders show up. The refined result gains an approximate retained
 * size column and is sorted by it, largest first.
 */
package com.ibm.java.diagnostics.memory.analyzer.baw.queries;

import com.ibm.java.diagnostics.memory.analyzer.baw.BAWUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.mat.collect.ArrayIntBig;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.ContextProvider;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.refined.RefinedResultBuilder;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.query.RetainedSizeDerivedData;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

@CommandName("baw_xci_shortest_paths_to_roots")
@Name("XCI Shortest Paths to GC Roots")
@Category(BAWUtilities.MENU_NAME)
@Help("Show com.ibm.xml.xci shortests paths to GC roots\n\n")
public class XCIRoots implements IQuery {

	@Argument
	public ISnapshot snapshot;
	
	static private final Pattern pattern = Pattern.compile("com.ibm.xml.xci.*");

	@SuppressWarnings("unchecked")
	public IResult execute(IProgressListener listener) throws Exception {

		ArrayIntBig results = new ArrayIntBig();

		Collection<IClass> xciClasses = snapshot.getClassesByName(pattern, true);
		if (xciClasses != null) {
			listener.beginTask("Searching classes", xciClasses.size());
			for (IClass xciClass : xciClasses) {
				// Both the instances and the class object itself are collected, so static holdings
				// are covered too.
				results.addAll(xciClass.getObjectIds());
				results.add(xciClass.getObjectId());
				listener.worked(1);
			}
			listener.done();
		}
		// Expanding to the retained set means paths are shown for everything these objects keep
		// alive, not just the objects themselves.
		int[] inputIds = snapshot.getRetainedSet(results.toArray(), listener);

		SnapshotQuery query = SnapshotQuery.lookup("merge_shortest_paths", snapshot);
		query.setArgument("objects", inputIds);

		// ignore common weak links
		query.setArgument("excludes", Arrays.asList("java.lang.ref.PhantomReference:referent",
				"java.lang.ref.WeakReference:referent", "java.lang.ref.Finalizer:referent",
				"java.lang.Runtime:<Unfinalized>", "java.lang.ref.SoftReference:referent",
				"com.ibm.ws.sibx.mediation.primitives.trace.TraceMediation:outTerminal",
				"com.ibm.ws.sibx.mediation.primitives.trace.ErrorLogHandler:trace"));

		IResult queryResult = query.execute(listener);
		ResultMetaData mdta = queryResult.getResultMetaData();
		List<ContextProvider> cps = mdta.getContextProviders();
		// The retained size column below is derived from the second context provider of the merged
		// result.
		ContextProvider cp = cps.get(1);

		RefinedResultBuilder builder = query.refine(listener);

		builder.addContextDerivedColumn(cp, RetainedSizeDerivedData.APPROXIMATE);

		builder.setInlineRetainedSizeCalculation(true);
		// The derived column was appended last, so sorting on the final index orders rows by
		// approximate retained size, descending.
		builder.setSortOrder(builder.getColumns().size() - 1, Column.SortDirection.DESC);
		return builder.build();
	}
}
