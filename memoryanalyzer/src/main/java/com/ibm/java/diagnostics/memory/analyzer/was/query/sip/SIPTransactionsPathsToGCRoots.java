/*
 * Runs the merge_shortest_paths query over every SipTransaction instance, refines its result with
 * an approximate retained-size column, and returns the refined table sorted by that column.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.sip;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import java.util.Arrays;

import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.ContextProvider;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.refined.RefinedResultBuilder;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.RetainedSizeDerivedData;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

@Name("Shortest Strong Paths to GC Roots for SIP Transactions")
@Category("IBM Extensions/WebSphere Application Server/SIP")
@Help("Show shortest strong paths to GC roots for instances of com.ibm.ws.sip.container.transaction.SipTransaction\n\n")
public class SIPTransactionsPathsToGCRoots extends BasePlugin
{	
	@Argument
	public ISnapshot snapshot;
		
	public IResult execute(IProgressListener listener) throws Exception
	{
		int[] objectIds = findObjects(snapshot, "com.ibm.ws.sip.container.transaction.SipTransaction");					
				
		// Excluding these reference fields drops paths that exist only through weak, soft, phantom
		// or finalizer references, leaving strong paths.
		SnapshotQuery snapshotQuery = SnapshotQuery.lookup("merge_shortest_paths", snapshot)
				.setArgument("objects", objectIds)
				.setArgument(
						"excludes",
						Arrays.asList("java.lang.ref.PhantomReference:referent", "java.lang.ref.WeakReference:referent",
								"java.lang.ref.Finalizer:referent", "java.lang.Runtime:<Unfinalized>",
								"java.lang.ref.SoftReference:referent"));
		IResult mergeShortestPaths = snapshotQuery.execute(listener);
		
		// The second context provider of the merged result is the source for the derived
		// retained-size column.
		ContextProvider referencedObjectsContext = mergeShortestPaths.getResultMetaData()
				.getContextProviders().get(1);
		
		RefinedResultBuilder refinedResult = snapshotQuery.refine(listener);
		
		// Retained sizes are approximate and computed inline while the result is built.
		refinedResult.addContextDerivedColumn(referencedObjectsContext, RetainedSizeDerivedData.APPROXIMATE);
		refinedResult.setInlineRetainedSizeCalculation(true);
		// The sort targets the last column, taken here to be the retained-size column just added,
		// with the largest sizes first.
		refinedResult.setSortOrder(refinedResult.getColumns().size() - 1, Column.SortDirection.DESC);
		
		return refinedResult.build();
	}
}
