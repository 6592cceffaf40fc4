/*
 * Merges all object IDs from the selection into one set and shows them as an outgoing references
 * tree. An ID picked by several parts of the selection therefore appears once.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("List Distinct Objects")
@Category("IBM Extensions/Utilities")
@Help("List distinct objects\n\n")
public class ListDistinctObjects extends BasePlugin {
    @Argument
    public IHeapObjectArgument objects;

    public IResult execute(IProgressListener listener) throws Exception {
        /*
         * List each distinct object of objects specified
         */

        SetInt finalObjects = new SetInt();

        // The argument yields IDs in blocks. For blocks {1,2} and {2,3}, the set ends holding 1, 2
        // and 3.
        for(int[] objectArrays:objects) {
            for(int object:objectArrays) {
                finalObjects.add(object);
            }
        }

        return new OutgoingReferencesTree(snapshot, finalObjects.toArray(), listener);
    }
}
