/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.inspections.collectionextract.ExtractedCollection;
import org.eclipse.mat.inspections.collectionextract.ExtractedMap;
import org.eclipse.mat.query.Bytes;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.ContextProvider;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IContextObjectSet;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.IResultTree;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.IPathsFromGCRootsComputer;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.util.IProgressListener;

/** The queries the host itself offers, which the project's queries look up by command name. */
public final class BuiltInQueries {
    private BuiltInQueries() {
    }

    private static IContextObject context(final int objectId) {
        return objectId < 0 ? null : new IContextObject() {
            public int getObjectId() {
                return objectId;
            }
        };
    }

    @CommandName("histogram")
    @Name("Histogram")
    public static class HistogramQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        @Argument(isMandatory = false)
        public IHeapObjectArgument objects;

        public IResult execute(IProgressListener listener) throws Exception {
            return objects == null ? snapshot.getHistogram(listener) : snapshot.getHistogram(objects.getIds(listener), listener);
        }
    }

    @CommandName("list_objects")
    @Name("List Objects")
    public static class ListObjectsQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        @Argument
        public IHeapObjectArgument objects;

        public IResult execute(IProgressListener listener) throws Exception {
            // This always lists outbound references, since the stub declares no flag for inbound
            // ones, unlike MAT's list_objects, which takes -inbound.
            return new ObjectListResult.Outbound(snapshot, objects.getIds(listener));
        }
    }

    @CommandName("extract_list_values")
    @Name("Extract List Values")
    public static class ExtractListValuesQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        @Argument
        public IObject list;

        public IResult execute(IProgressListener listener) throws Exception {
            ExtractedCollection values = CollectionExtractionUtils.extractList(list);
            if (values == null) throw new SnapshotException(list.getTechnicalName() + " is no list");
            return new ObjectListResult.Outbound(snapshot, values.extractEntryIds());
        }
    }

    /** One entry of a map: the map, the key and the value. */
    public static final class Entry {
        final int collection;
        final IObject key;
        final IObject value;

        Entry(int collection, IObject key, IObject value) {
            this.collection = collection;
            this.key = key;
            this.value = value;
        }
    }

    @CommandName("hash_entries")
    @Name("Hash Entries")
    public static class HashEntriesQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        @Argument
        public IHeapObjectArgument objects;

        public IResult execute(IProgressListener listener) throws Exception {
            final List<Entry> entries = new ArrayList<Entry>();
            for (int id : objects.getIds(listener)) {
                ExtractedMap map = CollectionExtractionUtils.extractMap(snapshot.getObject(id));
                if (map == null) continue;
                for (Map.Entry<IObject, IObject> e : map) entries.add(new Entry(id, e.getKey(), e.getValue()));
            }
            return new IResultTable() {
                public Column[] getColumns() {
                    return new Column[] { new Column("Collection"), new Column("Key"), new Column("Value") };
                }

                public int getRowCount() {
                    return entries.size();
                }

                public Object getRow(int rowId) {
                    return entries.get(rowId);
                }

                public Object getColumnValue(Object row, int columnIndex) {
                    Entry e = (Entry) row;
                    try {
                        switch (columnIndex) {
                        case 0:
                            return snapshot.getObject(e.collection).getTechnicalName();
                        case 1:
                            return label(e.key);
                        default:
                            return label(e.value);
                        }
                    } catch (SnapshotException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                public IContextObject getContext(Object row) {
                    Entry e = (Entry) row;
                    return context(e.value != null ? e.value.getObjectId() : e.key != null ? e.key.getObjectId() : e.collection);
                }

                public ResultMetaData getResultMetaData() {
                    return new ResultMetaData.Builder().addContext(new ContextProvider("Key") {
                        public IContextObject getContext(Object row) {
                            return ((Entry) row).key == null ? null : context(((Entry) row).key.getObjectId());
                        }
                    }).addContext(new ContextProvider("Value") {
                        public IContextObject getContext(Object row) {
                            return ((Entry) row).value == null ? null : context(((Entry) row).value.getObjectId());
                        }
                    }).build();
                }
            };
        }

        static String label(IObject o) throws SnapshotException {
            if (o == null) return "null";
            String text = org.eclipse.mat.snapshot.model.PrettyPrinter.objectAsString(o, 1024);
            return text != null ? text : o.getDisplayName();
        }
    }

    /** A node of merged paths: an object and the objects below whose paths pass through it. */
    public static final class PathNode {
        final int objectId;
        final Map<Integer, PathNode> children = new LinkedHashMap<Integer, PathNode>();
        final Set<Integer> referenced = new LinkedHashSet<Integer>();

        PathNode(int objectId) {
            this.objectId = objectId;
        }

        public int getObjectId() {
            return objectId;
        }
    }

    @CommandName("merge_shortest_paths")
    @Name("Merge Shortest Paths to GC Roots")
    public static class MergeShortestPathsQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        @Argument
        public IHeapObjectArgument objects;

        /** Fields not to follow, as {@code class.name:field} (several fields with commas). */
        @Argument(isMandatory = false)
        public List<String> excludes;

        public IResult execute(IProgressListener listener) throws Exception {
            Map<IClass, Set<String>> excludeMap = excludeMap(snapshot, excludes);
            final Map<Integer, PathNode> roots = new LinkedHashMap<Integer, PathNode>();
            for (int id : objects.getIds(listener)) {
                IPathsFromGCRootsComputer computer = snapshot.getPathsFromGCRoots(id, excludeMap);
                int[] path = computer.getNextShortestPath();
                if (path == null) continue;
                Map<Integer, PathNode> level = roots;
                for (int i = path.length - 1; i >= 0; i--) {
                    PathNode node = level.get(path[i]);
                    if (node == null) level.put(path[i], node = new PathNode(path[i]));
                    node.referenced.add(id);
                    level = node.children;
                }
            }
            return new IResultTree() {
                public List<?> getElements() {
                    return new ArrayList<PathNode>(roots.values());
                }

                public boolean hasChildren(Object element) {
                    return !((PathNode) element).children.isEmpty();
                }

                public List<?> getChildren(Object parent) {
                    return new ArrayList<PathNode>(((PathNode) parent).children.values());
                }

                public Column[] getColumns() {
                    return new Column[] { new Column("Class Name"), new Column("Ref. Objects", Integer.class),
                                          new Column("Shallow Heap", Bytes.class), new Column("Ref. Shallow Heap", Bytes.class) };
                }

                public Object getColumnValue(Object row, int columnIndex) {
                    PathNode n = (PathNode) row;
                    try {
                        switch (columnIndex) {
                        case 0:
                            return snapshot.getObject(n.objectId).getDisplayName();
                        case 1:
                            return n.referenced.size();
                        case 2:
                            return new Bytes(snapshot.getHeapSize(n.objectId));
                        default:
                            long total = 0;
                            for (int id : n.referenced) total += snapshot.getHeapSize(id);
                            return new Bytes(total);
                        }
                    } catch (SnapshotException e) {
                        throw new RuntimeException(e);
                    }
                }

                public IContextObject getContext(Object row) {
                    return context(((PathNode) row).objectId);
                }

                public ResultMetaData getResultMetaData() {
                    return new ResultMetaData.Builder().addContext(new ContextProvider("Object") {
                        public IContextObject getContext(Object row) {
                            return context(((PathNode) row).objectId);
                        }
                    }).addContext(new ContextProvider("Referenced Objects") {
                        public IContextObject getContext(Object row) {
                            final PathNode n = (PathNode) row;
                            return new IContextObjectSet() {
                                public int getObjectId() {
                                    return n.objectId;
                                }

                                public int[] getObjectIds() {
                                    ArrayInt ids = new ArrayInt();
                                    for (int id : n.referenced) ids.add(id);
                                    return ids.toArray();
                                }

                                public String getOQL() {
                                    return null;
                                }
                            };
                        }
                    }).build();
                }
            };
        }

        static Map<IClass, Set<String>> excludeMap(ISnapshot snapshot, List<String> excludes) throws SnapshotException {
            Map<IClass, Set<String>> map = new HashMap<IClass, Set<String>>();
            if (excludes == null) return map;
            for (String e : excludes) {
                int colon = e.indexOf(':');
                String className = colon < 0 ? e : e.substring(0, colon);
                Collection<IClass> classes = snapshot.getClassesByName(className, true);
                if (classes == null) continue;
                Set<String> fields = null;
                if (colon >= 0) {
                    fields = new LinkedHashSet<String>();
                    for (String f : e.substring(colon + 1).split(",")) fields.add(f.trim());
                }
                for (IClass c : classes) map.put(c, fields);
            }
            return map;
        }
    }

    /** A leak suspect: an object that alone keeps a big part of the heap. */
    public static final class Suspect {
        final int objectId;
        final int accumulationId;

        Suspect(int objectId, int accumulationId) {
            this.objectId = objectId;
            this.accumulationId = accumulationId;
        }
    }

    @CommandName("find_leaks")
    @Name("Find Leak Suspects")
    public static class FindLeaksQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        /** The share of the used heap an object must keep to be a suspect. */
        @Argument(isMandatory = false)
        public int threshold_percent = 10;

        /**
         * No step in this stub reads max_paths, while MAT's find_leaks uses it to bound its search
         * for paths to the suspects.
         */
        @Argument(isMandatory = false)
        public int max_paths = 10000;

        public IResult execute(IProgressListener listener) throws Exception {
            final long used = snapshot.getSnapshotInfo().getUsedHeapSize();
            final List<Suspect> suspects = new ArrayList<Suspect>();
            // Only single top-level dominators become suspects here, while MAT's find_leaks also
            // reports classes whose instances together keep more than the threshold.
            for (int id = 0; id < snapshot.getSnapshotInfo().getNumberOfObjects(); id++) {
                if (snapshot.getImmediateDominatorId(id) != -1) continue;
                long retained = snapshot.getRetainedHeapSize(id);
                if (retained * 100 < (long) threshold_percent * used) continue;
                // the accumulation point: down the dominator tree while one child keeps most of it
                int point = id;
                while (true) {
                    int biggest = -1;
                    for (int child : snapshot.getImmediateDominatedIds(point)) {
                        if (biggest < 0 || snapshot.getRetainedHeapSize(child) > snapshot.getRetainedHeapSize(biggest)) biggest = child;
                    }
                    if (biggest < 0 || snapshot.getRetainedHeapSize(biggest) * 10 < snapshot.getRetainedHeapSize(point) * 8) break;
                    point = biggest;
                }
                suspects.add(new Suspect(id, point == id ? -1 : point));
            }
            suspects.sort((a, b) -> {
                try {
                    return Long.compare(snapshot.getRetainedHeapSize(b.objectId), snapshot.getRetainedHeapSize(a.objectId));
                } catch (SnapshotException e) {
                    throw new RuntimeException(e);
                }
            });
            return new IResultTable() {
                public Column[] getColumns() {
                    return new Column[] { new Column("Suspect"), new Column("Number of Objects", Integer.class),
                                          new Column("Retained Heap", Bytes.class), new Column("Percentage", Double.class),
                                          new Column("Accumulation Point"), new Column("Accumulation Point Retained Heap", Bytes.class),
                                          new Column("Accumulation Point Percentage", Double.class) };
                }

                public int getRowCount() {
                    return suspects.size();
                }

                public Object getRow(int rowId) {
                    return suspects.get(rowId);
                }

                public Object getColumnValue(Object row, int columnIndex) {
                    Suspect s = (Suspect) row;
                    try {
                        switch (columnIndex) {
                        case 0:
                            return snapshot.getObject(s.objectId).getTechnicalName();
                        case 1:
                            return 1;
                        case 2:
                            return new Bytes(snapshot.getRetainedHeapSize(s.objectId));
                        case 3:
                            return snapshot.getRetainedHeapSize(s.objectId) / (double) used;
                        case 4:
                            return s.accumulationId < 0 ? "<not found>" : snapshot.getObject(s.accumulationId).getTechnicalName();
                        case 5:
                            return s.accumulationId < 0 ? null : new Bytes(snapshot.getRetainedHeapSize(s.accumulationId));
                        default:
                            return s.accumulationId < 0 ? null : snapshot.getRetainedHeapSize(s.accumulationId) / (double) used;
                        }
                    } catch (SnapshotException e) {
                        throw new RuntimeException(e);
                    }
                }

                public IContextObject getContext(Object row) {
                    return context(((Suspect) row).objectId);
                }

                public ResultMetaData getResultMetaData() {
                    return null;
                }
            };
        }
    }

    /** A thread with the values resolvers added to it. */
    public static final class ThreadInfo implements org.eclipse.mat.snapshot.extension.IThreadInfo {
        final IObject thread;
        final Map<Column, Object> values = new LinkedHashMap<Column, Object>();

        ThreadInfo(IObject thread) {
            this.thread = thread;
        }

        public int getThreadId() {
            return thread.getObjectId();
        }

        public IObject getThreadObject() {
            return thread;
        }

        public void setValue(Column column, Object value) {
            values.put(column, value);
        }

        public Object getValue(Column column) {
            return values.get(column);
        }

        public List<Column> getColumns() {
            return new ArrayList<Column>(values.keySet());
        }
    }

    @CommandName("thread_overview")
    @Name("Thread Overview")
    public static class ThreadOverviewQuery implements IQuery {
        @Argument
        public ISnapshot snapshot;

        /** The threads (all instances of java.lang.Thread and its subclasses when not given). */
        @Argument(isMandatory = false)
        public IHeapObjectArgument objects;

        public IResult execute(IProgressListener listener) throws Exception {
            int[] ids;
            if (objects != null) {
                ids = objects.getIds(listener);
            } else {
                ArrayInt all = new ArrayInt();
                Collection<IClass> classes = snapshot.getClassesByName("java.lang.Thread", true);
                if (classes != null) {
                    for (IClass c : classes) all.addAll(c.getObjectIds());
                }
                ids = all.toArray();
            }
            final List<ThreadInfo> threads = new ArrayList<ThreadInfo>();
            final List<Column> extra = new ArrayList<Column>();
            for (org.eclipse.mat.snapshot.extension.IThreadDetailsResolver r : Host.getThreadResolvers()) {
                for (Column c : r.getColumns()) extra.add(c);
            }
            for (int id : ids) {
                ThreadInfo info = new ThreadInfo(snapshot.getObject(id));
                for (org.eclipse.mat.snapshot.extension.IThreadDetailsResolver r : Host.getThreadResolvers()) r.complementShallow(info, listener);
                threads.add(info);
            }
            // This gives a flat table with one row per thread, while MAT's thread_overview gives a
            // tree with each thread's stack frames as its children.
            return new IResultTable() {
                public Column[] getColumns() {
                    List<Column> columns = new ArrayList<Column>();
                    columns.add(new Column("Object / Stack Frame"));
                    columns.add(new Column("Name"));
                    columns.add(new Column("Retained Heap", Bytes.class));
                    columns.addAll(extra);
                    return columns.toArray(new Column[0]);
                }

                public int getRowCount() {
                    return threads.size();
                }

                public Object getRow(int rowId) {
                    return threads.get(rowId);
                }

                public Object getColumnValue(Object row, int columnIndex) {
                    ThreadInfo t = (ThreadInfo) row;
                    switch (columnIndex) {
                    case 0:
                        return t.thread.getTechnicalName();
                    case 1:
                        return t.thread.getClassSpecificName();
                    case 2:
                        return new Bytes(t.thread.getRetainedHeapSize());
                    default:
                        return t.getValue(extra.get(columnIndex - 3));
                    }
                }

                public IContextObject getContext(Object row) {
                    return context(((ThreadInfo) row).thread.getObjectId());
                }

                public ResultMetaData getResultMetaData() {
                    return null;
                }
            };
        }
    }
}
