/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot;

import org.eclipse.mat.SnapshotException;

/** Gives the paths from an object to the GC roots, shortest first. */
public interface IPathsFromGCRootsComputer {
    /** The next path: the object first, a GC root last; null when there are no more. */
    int[] getNextShortestPath() throws SnapshotException;
}
