/*
 * Hands the selected objects straight to the Memory Analyzer query registered as hash_entries and
 * returns whatever result it builds. This plugin adds no logic of its own.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

@Name("List Hashmap/Hashtable Objects")
@Category("IBM Extensions/Utilities")
@Help("Create a flat list of objects held within a hashmap or hashtable. Also works on Properties objects.\n\n")
public class ListHashObjects extends BasePlugin {
    @Argument
    public IHeapObjectArgument objects;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		// setArgument binds by name, so "objects" must match the argument name of the target
		// query.
		return SnapshotQuery.lookup("hash_entries", snapshot)
            .setArgument("objects", objects)
            .execute(listener);
	}
}
