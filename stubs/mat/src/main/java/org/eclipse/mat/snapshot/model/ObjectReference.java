/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;

/** A reference to a heap object by address. */
public class ObjectReference {
    private final ISnapshot snapshot;
    private final long address;

    public ObjectReference(ISnapshot snapshot, long address) {
        this.snapshot = snapshot;
        this.address = address;
    }

    public long getObjectAddress() {
        return address;
    }

    public int getObjectId() throws SnapshotException {
        return snapshot.mapAddressToId(address);
    }

    public IObject getObject() throws SnapshotException {
        return snapshot.getObject(getObjectId());
    }

    public ISnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public String toString() {
        return "0x" + Long.toHexString(address);
    }
}
