/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot;

import java.io.File;
import java.io.IOException;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.standin.HprofReader;
import org.eclipse.mat.util.IProgressListener;

/** Opens heap dumps: HPROF files as a HotSpot JVM writes them. */
public final class SnapshotFactory {
    private SnapshotFactory() {
    }

    public static ISnapshot openSnapshot(File file, IProgressListener listener) throws SnapshotException {
        try {
            return HprofReader.read(file, listener);
        } catch (IOException e) {
            throw new SnapshotException("cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    public static void dispose(ISnapshot snapshot) {
        snapshot.dispose();
    }
}
