/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.refined;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Bytes;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.ContextProvider;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IContextObjectSet;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.IResultTree;
import org.eclipse.mat.query.IStructuredResult;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.RetainedSizeDerivedData;

/**
 * Adds retained size columns to a table or tree (the retained size of the objects a context
 * provider gives for each row) and sorts the top rows by a column.
 */
public class RefinedResultBuilder {
    private final ISnapshot snapshot;
    private final IStructuredResult source;
    private final List<Column> columns = new ArrayList<Column>();
    private final List<ContextProvider> derived = new ArrayList<ContextProvider>();
    private int sortColumn = -1;
    private Column.SortDirection sortDirection = Column.SortDirection.ASC;
    private boolean inline;

    public RefinedResultBuilder(ISnapshot snapshot, IStructuredResult source) {
        this.snapshot = snapshot;
        this.source = source;
        columns.addAll(Arrays.asList(source.getColumns()));
    }

    public void addContextDerivedColumn(ContextProvider provider, RetainedSizeDerivedData kind) {
        derived.add(provider);
        columns.add(new Column((kind == RetainedSizeDerivedData.APPROXIMATE ? "Retained Heap, approx. (" : "Retained Heap (")
                               + provider.getLabel() + ")", Bytes.class).noTotals());
    }

    /** Whether the derived values are computed when the result is built (this host always does). */
    public void setInlineRetainedSizeCalculation(boolean inline) {
        // The flag is only stored and nothing here reads it, so derived values are worked out in
        // value() when a cell is first asked for or a sort needs it, whereas in Memory Analyzer a
        // false flag leaves them to be calculated later on request.
        this.inline = inline;
    }

    public List<Column> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public void setSortOrder(int columnIndex, Column.SortDirection direction) {
        sortColumn = columnIndex;
        sortDirection = direction;
    }

    public IStructuredResult build() throws SnapshotException {
        return source instanceof IResultTree ? new RefinedTree() : new RefinedTable();
    }

    private final Map<Object, Object[]> derivedValues = new HashMap<Object, Object[]>();

    Object value(Object row, int columnIndex) {
        int own = source.getColumns().length;
        if (columnIndex < own) return source.getColumnValue(row, columnIndex);
        Object[] values = derivedValues.get(row);
        if (values == null) derivedValues.put(row, values = new Object[derived.size()]);
        int d = columnIndex - own;
        if (values[d] == null) {
            IContextObject context = derived.get(d).getContext(row);
            try {
                int[] ids = context == null ? new int[0]
                    : context instanceof IContextObjectSet ? ((IContextObjectSet) context).getObjectIds() : new int[] { context.getObjectId() };
                // The kind given to addContextDerivedColumn changes only the column label, so
                // approximate columns still get the exact heap size of the full retained set here,
                // whereas in Memory Analyzer they hold a quick minimum-retained-size estimate.
                values[d] = new Bytes(ids.length == 0 ? 0 : snapshot.getHeapSize(snapshot.getRetainedSet(ids, null)));
            } catch (SnapshotException e) {
                throw new RuntimeException(e);
            }
        }
        return values[d];
    }

    List<?> sorted(List<?> rows) {
        List<Object> result = new ArrayList<Object>(rows);
        if (sortColumn < 0) return result;
        Comparator<Object> byColumn = new Comparator<Object>() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public int compare(Object a, Object b) {
                Object x = value(a, sortColumn);
                Object y = value(b, sortColumn);
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                return x instanceof Comparable ? ((Comparable) x).compareTo(y) : String.valueOf(x).compareTo(String.valueOf(y));
            }
        };
        Collections.sort(result, sortDirection == Column.SortDirection.DESC ? byColumn.reversed() : byColumn);
        return result;
    }

    private abstract class Refined implements IStructuredResult {
        public Column[] getColumns() {
            return columns.toArray(new Column[0]);
        }

        public Object getColumnValue(Object row, int columnIndex) {
            return value(row, columnIndex);
        }

        public IContextObject getContext(Object row) {
            return source.getContext(row);
        }

        public ResultMetaData getResultMetaData() {
            ResultMetaData.Builder b = new ResultMetaData.Builder();
            ResultMetaData m = source.getResultMetaData();
            if (m != null) {
                for (ContextProvider p : m.getContextProviders()) b.addContext(p);
            }
            if (sortColumn >= 0) b.setIsPreSortedBy(sortColumn, sortDirection);
            return b.build();
        }
    }

    private final class RefinedTable extends Refined implements IResultTable {
        private final List<?> rows;

        RefinedTable() {
            IResultTable table = (IResultTable) source;
            List<Object> all = new ArrayList<Object>();
            for (int i = 0; i < table.getRowCount(); i++) all.add(table.getRow(i));
            rows = sorted(all);
        }

        public int getRowCount() {
            return rows.size();
        }

        public Object getRow(int rowId) {
            return rows.get(rowId);
        }
    }

    private final class RefinedTree extends Refined implements IResultTree {
        private final List<?> elements = sorted(((IResultTree) source).getElements());

        public List<?> getElements() {
            return elements;
        }

        public boolean hasChildren(Object element) {
            return ((IResultTree) source).hasChildren(element);
        }

        public List<?> getChildren(Object parent) {
            return sorted(((IResultTree) source).getChildren(parent));
        }
    }
}
