/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.mat.query.Bytes;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IContextObjectSet;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.ResultMetaData;

/** Objects counted per class, biggest shallow size first. */
public class Histogram implements IResultTable {
    private final List<ClassHistogramRecord> records;
    private String label;

    public Histogram(String label, Collection<ClassHistogramRecord> records) {
        this.label = label;
        this.records = new ArrayList<ClassHistogramRecord>(records);
        Collections.sort(this.records, (a, b) -> Long.compare(b.getUsedHeapSize(), a.getUsedHeapSize()));
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Collection<ClassHistogramRecord> getClassHistogramRecords() {
        return records;
    }

    public long getNumberOfObjects() {
        long n = 0;
        for (ClassHistogramRecord r : records) n += r.getNumberOfObjects();
        return n;
    }

    public long getUsedHeapSize() {
        long n = 0;
        for (ClassHistogramRecord r : records) n += r.getUsedHeapSize();
        return n;
    }

    public Column[] getColumns() {
        return new Column[] { new Column("Class Name"), new Column("Objects", Long.class), new Column("Shallow Heap", Bytes.class) };
    }

    public int getRowCount() {
        return records.size();
    }

    public Object getRow(int rowId) {
        return records.get(rowId);
    }

    public Object getColumnValue(Object row, int columnIndex) {
        ClassHistogramRecord r = (ClassHistogramRecord) row;
        switch (columnIndex) {
        case 0:
            return r.getLabel();
        case 1:
            return r.getNumberOfObjects();
        default:
            return new Bytes(r.getUsedHeapSize());
        }
    }

    public IContextObject getContext(final Object row) {
        final ClassHistogramRecord r = (ClassHistogramRecord) row;
        return new IContextObjectSet() {
            public int getObjectId() {
                return r.getClassId();
            }

            public int[] getObjectIds() {
                return r.getObjectIds();
            }

            public String getOQL() {
                return null;
            }
        };
    }

    public ResultMetaData getResultMetaData() {
        return new ResultMetaData.Builder().setIsPreSortedBy(2, Column.SortDirection.DESC).build();
    }
}
