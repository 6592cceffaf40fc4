/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.query;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IResultPie;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/** Builds a pie of retained sizes; what the slices leave of the total becomes a "Remainder" slice. */
public class PieFactory {
    private final ISnapshot snapshot;
    private final long total;
    private final List<SliceImpl> slices = new ArrayList<SliceImpl>();

    public PieFactory(ISnapshot snapshot) {
        this(snapshot, snapshot.getSnapshotInfo().getUsedHeapSize());
    }

    public PieFactory(ISnapshot snapshot, long total) {
        this.snapshot = snapshot;
        this.total = total;
    }

    /** A slice of one object's retained size. */
    public IResultPie.Slice addSlice(int objectId) throws SnapshotException {
        IObject o = snapshot.getObject(objectId);
        return addSlice(objectId, o.getDisplayName(), o.getUsedHeapSize(), o.getRetainedHeapSize());
    }

    /** A slice by label; an id of -1 ties it to no object. */
    public IResultPie.Slice addSlice(int objectId, String label, long usedHeapSize, long retainedHeapSize) {
        SliceImpl s = new SliceImpl(objectId, label, usedHeapSize, retainedHeapSize);
        slices.add(s);
        return s;
    }

    public IResultPie build() {
        final List<SliceImpl> result = new ArrayList<SliceImpl>(slices);
        long used = 0;
        for (SliceImpl s : slices) used += s.retained;
        if (total > used) result.add(new SliceImpl(-1, "Remainder", 0, total - used));
        return new IResultPie() {
            public List<? extends Slice> getSlices() {
                return result;
            }

            public ResultMetaData getResultMetaData() {
                return null;
            }
        };
    }

    static final class SliceImpl implements IResultPie.Slice {
        final int objectId;
        final String label;
        final long used;
        final long retained;

        SliceImpl(int objectId, String label, long used, long retained) {
            this.objectId = objectId;
            this.label = label;
            this.used = used;
            this.retained = retained;
        }

        public String getLabel() {
            return label;
        }

        public double getValue() {
            return retained;
        }

        public String getDescription() {
            return label + ": " + retained + " bytes retained, " + used + " bytes shallow";
        }

        public IContextObject getContext() {
            return objectId < 0 ? null : new IContextObject() {
                public int getObjectId() {
                    return objectId;
                }
            };
        }
    }
}
