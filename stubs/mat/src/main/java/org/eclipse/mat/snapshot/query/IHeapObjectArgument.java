/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.query;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.util.IProgressListener;

/** A set of heap objects given as a query argument; iterating gives the ids in chunks. */
public interface IHeapObjectArgument extends Iterable<int[]> {
    int[] getIds(IProgressListener listener) throws SnapshotException;

    String getLabel();
}
