/*
 * Builds an outgoing-reference tree over every object in the snapshot. MATHelper collects all
 * object ids, and a private OutgoingReferencesTree subclass renders them with only a class name
 * column and a shallow heap column, presorted on the second one.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

@Name("List All Objects")
@Category("IBM Extensions/Utilities")
@Help("Show all objects with outgoing references\n\n")
public class AllObjects extends BasePlugin {
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		final int[] ids = MATHelper.getAllObjects(snapshot, listener);
		return new AllObjectsOutgoingReferencesTree(snapshot, ids, listener);
	}
	
	private class AllObjectsOutgoingReferencesTree extends OutgoingReferencesTree {
		public AllObjectsOutgoingReferencesTree(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
			super(snapshot, roots, listener);
		}

		@Override
		protected int getPresortedIndex() {
			// Index 1 is the Shallow Heap column in the array built by getColumnsOverride, so
			// reordering those columns means changing this value too.
			return 1;
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator) {
			// The decorator is attached only to the Class Name column; the shallow size column is
			// a plain long.
			return new Column[] {new Column("Class Name", String.class).decorator(decorator), new Column("Shallow Heap", long.class)};
		}
	}
}
