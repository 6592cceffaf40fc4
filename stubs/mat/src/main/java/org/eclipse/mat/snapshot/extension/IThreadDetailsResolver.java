/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.extension;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.util.IProgressListener;

/** Adds columns of details to threads. */
public interface IThreadDetailsResolver {
    void complementShallow(IThreadInfo thread, IProgressListener listener) throws SnapshotException;

    /** The columns of the details this resolver adds. */
    Column[] getColumns();

    void complementDeep(IThreadInfo thread, IProgressListener listener) throws SnapshotException;
}
