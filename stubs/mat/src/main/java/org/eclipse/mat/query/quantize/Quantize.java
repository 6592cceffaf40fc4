/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query.quantize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IContextObjectSet;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.ResultMetaData;

/** Groups objects by the values of key columns and adds up value columns per group. */
public class Quantize {
    /** Folds the values of one column of a group. */
    public interface Function {
        /** The folded value: the previous one (null at first) and the next value. */
        Object add(Object previous, Object value);
    }

    /** Counts the objects of the group. */
    public static final Function COUNT = new Function() {
        public Object add(Object previous, Object value) {
            return previous == null ? 1 : (Integer) previous + 1;
        }
    };

    /** Adds up numbers. */
    public static final Function SUM_LONG = new Function() {
        public Object add(Object previous, Object value) {
            long v = value == null ? 0 : ((Number) value).longValue();
            return previous == null ? v : (Long) previous + v;
        }
    };

    public static Builder valueDistribution(String... keyLabels) {
        return new Builder(keyLabels);
    }

    public static class Builder {
        private final List<Column> columns = new ArrayList<Column>();
        private final List<Function> functions = new ArrayList<Function>();
        private final int keys;

        Builder(String[] keyLabels) {
            for (String label : keyLabels) columns.add(new Column(label));
            keys = keyLabels.length;
        }

        public Builder column(String label, Function function) {
            columns.add(new Column(label, function == COUNT ? Integer.class : Long.class));
            functions.add(function);
            return this;
        }

        public Quantize build() {
            return new Quantize(columns.toArray(new Column[0]), functions.toArray(new Function[0]), keys);
        }
    }

    private final Column[] columns;
    private final Function[] functions;
    private final int keys;
    private final Map<List<Object>, Group> groups = new LinkedHashMap<List<Object>, Group>();

    Quantize(Column[] columns, Function[] functions, int keys) {
        this.columns = columns;
        this.functions = functions;
        this.keys = keys;
    }

    private static final class Group {
        final List<Object> key;
        final Object[] values;
        final ArrayInt objects = new ArrayInt();

        Group(List<Object> key, int n) {
            this.key = key;
            values = new Object[n];
        }
    }

    /** Adds an object with its values: the keys first, then one value per value column. */
    public void addValue(int objectId, Object... values) {
        List<Object> key = Arrays.asList(Arrays.copyOf(values, keys));
        Group g = groups.get(key);
        if (g == null) groups.put(key, g = new Group(key, functions.length));
        for (int i = 0; i < functions.length; i++) {
            g.values[i] = functions[i].add(g.values[i], keys + i < values.length ? values[keys + i] : null);
        }
        if (objectId >= 0) g.objects.add(objectId);
    }

    public IResultTable getResult() {
        final List<Group> rows = new ArrayList<Group>(groups.values());
        return new IResultTable() {
            public Column[] getColumns() {
                return columns;
            }

            public int getRowCount() {
                return rows.size();
            }

            public Object getRow(int rowId) {
                return rows.get(rowId);
            }

            public Object getColumnValue(Object row, int columnIndex) {
                Group g = (Group) row;
                return columnIndex < keys ? g.key.get(columnIndex) : g.values[columnIndex - keys];
            }

            public IContextObject getContext(Object row) {
                final Group g = (Group) row;
                return new IContextObjectSet() {
                    public int getObjectId() {
                        return -1;
                    }

                    public int[] getObjectIds() {
                        return g.objects.toArray();
                    }

                    public String getOQL() {
                        return null;
                    }
                };
            }

            public ResultMetaData getResultMetaData() {
                return null;
            }
        };
    }
}
