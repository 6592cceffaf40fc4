/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.util.IProgressListener;

/** A heap dump: objects by id (0..n-1), their references, roots, sizes and threads. */
public interface ISnapshot {
    SnapshotInfo getSnapshotInfo();

    IObject getObject(int objectId) throws SnapshotException;

    int mapAddressToId(long objectAddress) throws SnapshotException;

    long mapIdToAddress(int objectId) throws SnapshotException;

    Collection<IClass> getClasses() throws SnapshotException;

    /** The classes of that name, with their subclasses when asked; null when there is none. */
    Collection<IClass> getClassesByName(String name, boolean includeSubClasses) throws SnapshotException;

    Collection<IClass> getClassesByName(Pattern namePattern, boolean includeSubClasses) throws SnapshotException;

    IClass getClassOf(int objectId) throws SnapshotException;

    int[] getOutboundReferentIds(int objectId) throws SnapshotException;

    /** The objects any of the given ones refers to, each once. */
    int[] getOutboundReferentIds(int[] objectIds, IProgressListener listener) throws SnapshotException;

    int[] getInboundRefererIds(int objectId) throws SnapshotException;

    long getHeapSize(int objectId) throws SnapshotException;

    long getHeapSize(int[] objectIds) throws SnapshotException;

    long getRetainedHeapSize(int objectId) throws SnapshotException;

    /** The objects that would be freed with the given ones, the given ones included. */
    int[] getRetainedSet(int[] objectIds, IProgressListener listener) throws SnapshotException;

    int[] getImmediateDominatedIds(int objectId) throws SnapshotException;

    /** -1 for an object that only the roots dominate. */
    int getImmediateDominatorId(int objectId) throws SnapshotException;

    int[] getGCRoots() throws SnapshotException;

    /** null when the object is not a root. */
    GCRootInfo[] getGCRootInfo(int objectId) throws SnapshotException;

    IPathsFromGCRootsComputer getPathsFromGCRoots(int objectId, Map<IClass, Set<String>> excludeList) throws SnapshotException;

    Histogram getHistogram(IProgressListener listener) throws SnapshotException;

    Histogram getHistogram(int[] objectIds, IProgressListener listener) throws SnapshotException;

    /** null for a thread without a stack in the dump. */
    IThreadStack getThreadStack(int objectId) throws SnapshotException;

    boolean isArray(int objectId);

    boolean isClass(int objectId);

    boolean isClassLoader(int objectId);

    boolean isGCRoot(int objectId);

    /** Extra views of the dump by type; this host has none and answers null. */
    <A> A getSnapshotAddons(Class<A> addon) throws SnapshotException;

    void dispose();
}
