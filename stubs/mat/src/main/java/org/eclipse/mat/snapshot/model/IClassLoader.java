/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.util.IProgressListener;

/** A class loader instance. */
public interface IClassLoader extends IInstance {
    List<IClass> getDefinedClasses() throws SnapshotException;

    long getRetainedHeapSizeOfObjects(boolean calculateIfNotAvailable, boolean calculateMinRetainedSize, IProgressListener listener)
        throws SnapshotException;
}
