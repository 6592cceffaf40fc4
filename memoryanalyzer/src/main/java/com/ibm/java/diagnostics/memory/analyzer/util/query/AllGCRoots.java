/*
 * Lists every GC root as its own row, one per instance rather than grouped by type. It passes the
 * snapshot's root object ids to OutgoingReferencesTree, which builds the result tree from them
 * using the injected snapshot and the progress listener.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.util.IProgressListener;

@Name("List All GC Roots")
@Category("IBM Extensions/Utilities")
@Help("List all GC roots (by instance instead of by type).\n\n")
public class AllGCRoots extends BasePlugin {
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		return new OutgoingReferencesTree(snapshot, snapshot.getGCRoots(), listener);
	}
}
