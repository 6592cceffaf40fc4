/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.query;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Bytes;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IResultTree;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.NamedReference;

/** Lists of objects as trees. */
public final class ObjectListResult {
    private ObjectListResult() {
    }

    /** One row of a list: an object and, below the top, the name it is referred by. */
    public static final class Row {
        final int objectId;
        final String name;

        Row(int objectId, String name) {
            this.objectId = objectId;
            this.name = name;
        }

        public int getObjectId() {
            return objectId;
        }

        public String getName() {
            return name;
        }
    }

    /** The objects, each expanding to the objects it refers to. */
    public static class Outbound implements IResultTree {
        private final ISnapshot snapshot;
        private final int[] objectIds;

        public Outbound(ISnapshot snapshot, int[] objectIds) {
            this.snapshot = snapshot;
            this.objectIds = objectIds;
        }

        public List<?> getElements() {
            List<Row> rows = new ArrayList<Row>();
            for (int id : objectIds) rows.add(new Row(id, null));
            return rows;
        }

        public boolean hasChildren(Object element) {
            try {
                return snapshot.getOutboundReferentIds(((Row) element).objectId).length > 0;
            } catch (SnapshotException e) {
                return false;
            }
        }

        public List<?> getChildren(Object parent) {
            List<Row> rows = new ArrayList<Row>();
            List<NamedReference> refs;
            try {
                refs = snapshot.getObject(((Row) parent).objectId).getOutboundReferences();
            } catch (SnapshotException e) {
                throw new RuntimeException(e);
            }
            for (NamedReference r : refs) {
                try {
                    rows.add(new Row(r.getObjectId(), r.getName()));
                } catch (SnapshotException e) {
                    // a reference to an address the dump holds no object at
                }
            }
            return rows;
        }

        public Column[] getColumns() {
            return new Column[] { new Column("Class Name"), new Column("Shallow Heap", Bytes.class), new Column("Retained Heap", Bytes.class) };
        }

        public Object getColumnValue(Object row, int columnIndex) {
            Row r = (Row) row;
            try {
                switch (columnIndex) {
                case 0: {
                    String label = snapshot.getObject(r.objectId).getDisplayName();
                    return r.name == null ? label : r.name + " " + label;
                }
                case 1:
                    return new Bytes(snapshot.getHeapSize(r.objectId));
                default:
                    return new Bytes(snapshot.getRetainedHeapSize(r.objectId));
                }
            } catch (SnapshotException e) {
                throw new RuntimeException(e);
            }
        }

        public IContextObject getContext(final Object row) {
            return new IContextObject() {
                public int getObjectId() {
                    return ((Row) row).objectId;
                }
            };
        }

        public ResultMetaData getResultMetaData() {
            return null;
        }
    }
}
