/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.snapshot.ClassHistogramRecord;
import org.eclipse.mat.snapshot.Histogram;
import org.eclipse.mat.snapshot.IPathsFromGCRootsComputer;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotInfo;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.IThreadStack;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

/**
 * An in-memory snapshot. A program (or the HPROF reader) adds classes, instances, arrays, GC roots
 * and thread stacks by address, then calls {@link #finish()}, which numbers the objects, links
 * the references both ways and computes the dominator tree and retained sizes. Objects that no
 * root reaches are kept as roots of kind Unreachable. Object ids follow the addresses.
 */
public class HeapSnapshot implements ISnapshot {
    private static final int ROOT = -1;

    final List<AbstractObject> objects = new ArrayList<AbstractObject>();
    final List<ClassImpl> classes = new ArrayList<ClassImpl>();
    private final Map<Long, AbstractObject> byAddress = new HashMap<Long, AbstractObject>();
    private final Map<Long, List<GCRootInfo>> rootsByAddress = new LinkedHashMap<Long, List<GCRootInfo>>();
    private final Map<Long, ThreadStackImpl> threadsByAddress = new HashMap<Long, ThreadStackImpl>();
    private final String path;
    private final String jvmInfo;
    private final int identifierSize;
    private final Date creationDate;
    private final Map<Integer, Long> syntheticArrayClasses = new HashMap<Integer, Long>();
    private long nextSyntheticAddress = -16;

    private boolean finished;
    private ClassImpl classClass;
    private int[][] outbound;
    private int[][] inbound;
    private GCRootInfo[][] rootInfos;
    private int[] gcRoots;
    private int[] dominator;
    private long[] retained;
    private int[][] dominated;
    private SnapshotInfo info;

    public HeapSnapshot(String path, String jvmInfo, int identifierSize, Date creationDate) {
        this.path = path;
        this.jvmInfo = jvmInfo;
        this.identifierSize = identifierSize;
        this.creationDate = creationDate;
    }

    public HeapSnapshot() {
        this(null, "in-memory", 8, new Date());
    }

    // ---- building ----

    /** Adds a class. Its instance fields are given without those of its super classes. */
    public IClass addClass(long address, String name, long superAddress, long loaderAddress, List<FieldDescriptor> instanceFields,
                           List<Field> staticFields) {
        long size = 16;
        for (FieldDescriptor f : instanceFields) size += sizeOf(f.getType());
        ClassImpl c = new ClassImpl(this, address, name, superAddress, loaderAddress, new ArrayList<FieldDescriptor>(instanceFields),
                                    new ArrayList<Field>(staticFields), size);
        long statics = 16;
        for (Field f : staticFields) statics += sizeOf(f.getType());
        c.usedHeapSize = align(statics);
        add(c);
        classes.add(c);
        return c;
    }

    /** Adds an instance; its fields are those of its class first, then those of the super classes. */
    public IObject addInstance(long address, long classAddress, List<Field> fields) {
        long size = 16;
        for (Field f : fields) size += sizeOf(f.getType());
        InstanceImpl o = new InstanceImpl(this, address, classAddress, new ArrayList<Field>(fields));
        o.usedHeapSize = align(size);
        add(o);
        return o;
    }

    /** Adds an array of references (0 stands for null). */
    public IObject addObjectArray(long address, long arrayClassAddress, long[] elements) {
        ObjectArrayImpl a = new ObjectArrayImpl(this, address, arrayClassAddress, elements.clone());
        a.usedHeapSize = align(16 + (long) elements.length * identifierSize);
        add(a);
        return a;
    }

    /** Adds an array of a basic type, given as a Java array such as a char[]. */
    public IObject addPrimitiveArray(long address, int type, Object values) {
        Long classAddress = syntheticArrayClasses.get(type);
        if (classAddress == null) {
            ClassImpl c = findClass(IPrimitiveArray.TYPE[type]);
            if (c == null) {
                ClassImpl object = findClass("java.lang.Object");
                c = (ClassImpl) addClass(nextSyntheticAddress, IPrimitiveArray.TYPE[type], object == null ? 0 : object.address, 0,
                                         new ArrayList<FieldDescriptor>(), new ArrayList<Field>());
                nextSyntheticAddress -= 16;
            }
            classAddress = c.address;
            syntheticArrayClasses.put(type, classAddress);
        }
        PrimitiveArrayImpl a = new PrimitiveArrayImpl(this, address, classAddress, type, values);
        a.usedHeapSize = align(16 + (long) java.lang.reflect.Array.getLength(values) * IPrimitiveArray.ELEMENT_SIZE[type]);
        add(a);
        return a;
    }

    /** Marks an object as a GC root of a {@link GCRootInfo.Type} kind. */
    public void addGCRoot(long address, long contextAddress, int type) {
        List<GCRootInfo> list = rootsByAddress.get(address);
        if (list == null) rootsByAddress.put(address, list = new ArrayList<GCRootInfo>());
        list.add(new GCRootInfo(address, contextAddress, type));
    }

    /** Gives a thread object its stack: frame texts, top frame first, and the objects each frame holds. */
    public void addThreadStack(long threadAddress, List<String> frames, List<long[]> frameLocals) {
        threadsByAddress.put(threadAddress, new ThreadStackImpl(threadAddress, frames, frameLocals));
    }

    private void add(AbstractObject o) {
        if (finished) throw new IllegalStateException("snapshot already finished");
        if (byAddress.put(o.address, o) != null) throw new IllegalArgumentException("two objects at 0x" + Long.toHexString(o.address));
        objects.add(o);
    }

    private ClassImpl findClass(String name) {
        for (ClassImpl c : classes) {
            if (c.name.equals(name)) return c;
        }
        return null;
    }

    long sizeOf(int type) {
        return type == IObject.Type.OBJECT ? identifierSize : IPrimitiveArray.ELEMENT_SIZE[type];
    }

    private static long align(long size) {
        return (size + 7) & ~7L;
    }

    /** Ends the building: numbers the objects and computes references, roots, dominators and sizes. */
    public HeapSnapshot finish() {
        if (finished) return this;
        classClass = findClass(IClass.JAVA_LANG_CLASS);
        ClassImpl loaderClass = findClass("java.lang.ClassLoader");
        boolean bootLoader = false;
        for (ClassImpl c : classes) bootLoader |= c.loaderAddress == 0;
        if (bootLoader && loaderClass != null && !byAddress.containsKey(0L)) {
            add(new ClassLoaderImpl(this, 0, loaderClass.address, new ArrayList<Field>()));
        }
        // instances of class loader classes become class loaders
        for (int i = 0; i < objects.size(); i++) {
            AbstractObject o = objects.get(i);
            if (o.getClass() == InstanceImpl.class && loaderClass != null) {
                ClassImpl c = (ClassImpl) byAddress.get(o.classAddress);
                if (c != null && c.doesExtend("java.lang.ClassLoader")) {
                    ClassLoaderImpl l = new ClassLoaderImpl(this, o.address, o.classAddress, ((InstanceImpl) o).fields);
                    l.usedHeapSize = o.usedHeapSize;
                    objects.set(i, l);
                    byAddress.put(o.address, l);
                }
            }
        }
        // ids follow the addresses, so classes by id are classes by address too
        objects.sort((a, b) -> Long.compare(a.address, b.address));
        int n = objects.size();
        for (int i = 0; i < n; i++) objects.get(i).id = i;
        for (ClassImpl c : classes) {
            AbstractObject s = c.superAddress == 0 ? null : byAddress.get(c.superAddress);
            if (s instanceof ClassImpl) ((ClassImpl) s).subclasses.add(c);
        }
        for (AbstractObject o : objects) {
            AbstractObject c = o instanceof ClassImpl ? classClass : byAddress.get(o.classAddress);
            if (c instanceof ClassImpl) ((ClassImpl) c).instances.add(o.id);
        }
        // references both ways
        outbound = new int[n][];
        int[] inCount = new int[n];
        for (int i = 0; i < n; i++) {
            LinkedHashSet<Integer> targets = new LinkedHashSet<Integer>();
            for (NamedReference r : objects.get(i).getOutboundReferences()) {
                AbstractObject t = byAddress.get(r.getObjectAddress());
                if (t != null) targets.add(t.id);
            }
            outbound[i] = toArray(targets);
            for (int t : outbound[i]) inCount[t]++;
        }
        inbound = new int[n][];
        for (int i = 0; i < n; i++) inbound[i] = new int[inCount[i]];
        Arrays.fill(inCount, 0);
        for (int i = 0; i < n; i++) {
            for (int t : outbound[i]) inbound[t][inCount[t]++] = i;
        }
        // roots
        rootInfos = new GCRootInfo[n][];
        for (Map.Entry<Long, List<GCRootInfo>> e : rootsByAddress.entrySet()) {
            AbstractObject o = byAddress.get(e.getKey());
            if (o == null) continue;
            for (GCRootInfo r : e.getValue()) {
                r.setObjectId(o.id);
                AbstractObject context = byAddress.get(r.getContextAddress());
                if (context != null) r.setContextId(context.id);
            }
            rootInfos[o.id] = e.getValue().toArray(new GCRootInfo[0]);
        }
        int[] order = reachable(null);
        if (order.length < n) {
            boolean[] seen = new boolean[n];
            for (int i : order) seen[i] = true;
            for (int i = 0; i < n; i++) {
                if (seen[i]) continue;
                boolean referred = false;
                for (int from : inbound[i]) referred |= !seen[from];
                if (!referred) rootInfos[i] = new GCRootInfo[] { unreachableRoot(objects.get(i)) };
            }
            order = reachable(null);
            if (order.length < n) {
                seen = new boolean[n];
                for (int i : order) seen[i] = true;
                for (int i = 0; i < n; i++) {
                    if (!seen[i] && rootInfos[i] == null) rootInfos[i] = new GCRootInfo[] { unreachableRoot(objects.get(i)) };
                }
                order = reachable(null);
            }
        }
        ArrayInt roots = new ArrayInt();
        for (int i = 0; i < n; i++) {
            if (rootInfos[i] != null) roots.add(i);
        }
        gcRoots = roots.toArray();
        computeDominators(order);
        long used = 0;
        int loaders = 0;
        for (AbstractObject o : objects) {
            used += o.usedHeapSize;
            if (o instanceof ClassLoaderImpl) loaders++;
        }
        info = new SnapshotInfo(path, jvmInfo, identifierSize, creationDate, n, gcRoots.length, classes.size(), loaders, used);
        finished = true;
        return this;
    }

    private static GCRootInfo unreachableRoot(AbstractObject o) {
        GCRootInfo r = new GCRootInfo(o.address, 0, GCRootInfo.Type.UNREACHABLE);
        r.setObjectId(o.id);
        return r;
    }

    private static int[] toArray(Collection<Integer> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (int v : values) result[i++] = v;
        return result;
    }

    /**
     * The objects the roots reach, in reverse post order of a depth first walk (each object
     * before those it leads to), leaving out the removed ones.
     */
    private int[] reachable(boolean[] removed) {
        int n = objects.size();
        boolean[] seen = new boolean[n];
        int[] post = new int[n];
        int count = 0;
        int[] stack = new int[n];
        int[] next = new int[n];
        for (int r = 0; r < n; r++) {
            if (rootInfos[r] == null || seen[r] || (removed != null && removed[r])) continue;
            int sp = 0;
            stack[sp++] = r;
            seen[r] = true;
            next[r] = 0;
            while (sp > 0) {
                int v = stack[sp - 1];
                if (next[v] < outbound[v].length) {
                    int w = outbound[v][next[v]++];
                    if (!seen[w] && (removed == null || !removed[w])) {
                        seen[w] = true;
                        next[w] = 0;
                        stack[sp++] = w;
                    }
                } else {
                    post[count++] = v;
                    sp--;
                }
            }
        }
        int[] order = new int[count];
        for (int i = 0; i < count; i++) order[i] = post[count - 1 - i];
        return order;
    }

    /** Dominator tree by the iterative method, with a virtual root above all GC roots. */
    private void computeDominators(int[] order) {
        int n = objects.size();
        int[] rank = new int[n];
        Arrays.fill(rank, Integer.MAX_VALUE);
        for (int i = 0; i < order.length; i++) rank[order[i]] = i;
        int[] idom = new int[n];
        Arrays.fill(idom, -2);
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int v : order) {
                int newIdom = rootInfos[v] != null ? ROOT : -2;
                for (int p : inbound[v]) {
                    if (rank[p] == Integer.MAX_VALUE || idom[p] == -2) continue;
                    newIdom = newIdom == -2 ? p : intersect(p, newIdom, idom, rank);
                }
                if (newIdom != idom[v]) {
                    idom[v] = newIdom;
                    changed = true;
                }
            }
        }
        dominator = idom;
        retained = new long[n];
        for (int i = 0; i < n; i++) retained[i] = objects.get(i).usedHeapSize;
        int[] childCount = new int[n];
        for (int i = order.length - 1; i >= 0; i--) {
            int v = order[i];
            if (idom[v] >= 0) {
                retained[idom[v]] += retained[v];
                childCount[idom[v]]++;
            }
        }
        dominated = new int[n][];
        for (int i = 0; i < n; i++) dominated[i] = new int[childCount[i]];
        Arrays.fill(childCount, 0);
        for (int v : order) {
            if (idom[v] >= 0) dominated[idom[v]][childCount[idom[v]]++] = v;
        }
    }

    private static int intersect(int a, int b, int[] idom, int[] rank) {
        while (a != b) {
            if (a == ROOT || b == ROOT) return ROOT;
            while (a != ROOT && b != ROOT && rank[a] > rank[b]) a = idom[a];
            if (a == ROOT) return ROOT;
            while (b != ROOT && a != ROOT && rank[b] > rank[a]) b = idom[b];
        }
        return a;
    }

    private void checkFinished() {
        if (!finished) throw new IllegalStateException("call finish() first");
    }

    AbstractObject objectAt(long address) {
        return byAddress.get(address);
    }

    ClassImpl classClass() {
        return classClass;
    }

    long retainedSize(int id) {
        checkFinished();
        return retained[id];
    }

    private AbstractObject object(int id) throws SnapshotException {
        checkFinished();
        if (id < 0 || id >= objects.size()) throw new SnapshotException("no object with id " + id);
        return objects.get(id);
    }

    // ---- ISnapshot ----

    public SnapshotInfo getSnapshotInfo() {
        checkFinished();
        return info;
    }

    public IObject getObject(int objectId) throws SnapshotException {
        return object(objectId);
    }

    public int mapAddressToId(long objectAddress) throws SnapshotException {
        AbstractObject o = byAddress.get(objectAddress);
        if (o == null) throw new SnapshotException("no object at 0x" + Long.toHexString(objectAddress));
        return o.id;
    }

    public long mapIdToAddress(int objectId) throws SnapshotException {
        return object(objectId).address;
    }

    public Collection<IClass> getClasses() {
        return new ArrayList<IClass>(classes);
    }

    public Collection<IClass> getClassesByName(String name, boolean includeSubClasses) {
        Set<IClass> result = new LinkedHashSet<IClass>();
        for (ClassImpl c : classes) {
            if (c.name.equals(name)) {
                result.add(c);
                if (includeSubClasses) result.addAll(c.getAllSubclasses());
            }
        }
        return result.isEmpty() ? null : result;
    }

    public Collection<IClass> getClassesByName(Pattern namePattern, boolean includeSubClasses) {
        Set<IClass> result = new LinkedHashSet<IClass>();
        for (ClassImpl c : classes) {
            if (namePattern.matcher(c.name).matches()) {
                result.add(c);
                if (includeSubClasses) result.addAll(c.getAllSubclasses());
            }
        }
        return result;
    }

    public IClass getClassOf(int objectId) throws SnapshotException {
        return object(objectId).getClazz();
    }

    public int[] getOutboundReferentIds(int objectId) throws SnapshotException {
        object(objectId);
        return outbound[objectId].clone();
    }

    public int[] getOutboundReferentIds(int[] objectIds, IProgressListener listener) throws SnapshotException {
        LinkedHashSet<Integer> targets = new LinkedHashSet<Integer>();
        for (int id : objectIds) {
            object(id);
            for (int t : outbound[id]) targets.add(t);
        }
        return toArray(targets);
    }

    public int[] getInboundRefererIds(int objectId) throws SnapshotException {
        object(objectId);
        return inbound[objectId].clone();
    }

    public long getHeapSize(int objectId) throws SnapshotException {
        return object(objectId).usedHeapSize;
    }

    public long getHeapSize(int[] objectIds) throws SnapshotException {
        long total = 0;
        for (int id : objectIds) total += getHeapSize(id);
        return total;
    }

    public long getRetainedHeapSize(int objectId) throws SnapshotException {
        object(objectId);
        return retained[objectId];
    }

    public int[] getRetainedSet(int[] objectIds, IProgressListener listener) throws SnapshotException {
        checkFinished();
        int n = objects.size();
        boolean[] removed = new boolean[n];
        for (int id : objectIds) {
            object(id);
            removed[id] = true;
        }
        boolean[] stillReached = new boolean[n];
        for (int id : reachable(removed)) stillReached[id] = true;
        ArrayInt result = new ArrayInt();
        for (int i = 0; i < n; i++) {
            if (!stillReached[i]) result.add(i);
        }
        return result.toArray();
    }

    public int[] getImmediateDominatedIds(int objectId) throws SnapshotException {
        if (objectId == ROOT) { // the objects the roots' virtual root dominates
            ArrayInt top = new ArrayInt();
            for (int i = 0; i < dominator.length; i++) if (dominator[i] < 0) top.add(i);
            return top.toArray();
        }
        object(objectId);
        return dominated[objectId].clone();
    }

    public int getImmediateDominatorId(int objectId) throws SnapshotException {
        object(objectId);
        return dominator[objectId] < 0 ? ROOT : dominator[objectId];
    }

    public int[] getGCRoots() {
        checkFinished();
        return gcRoots.clone();
    }

    public GCRootInfo[] getGCRootInfo(int objectId) {
        checkFinished();
        return rootInfos[objectId];
    }

    public IPathsFromGCRootsComputer getPathsFromGCRoots(final int objectId, final Map<IClass, Set<String>> excludeList)
        throws SnapshotException {
        object(objectId);
        // breadth first from the object against the references; each root met ends one path
        final int n = objects.size();
        final int[] parent = new int[n];
        Arrays.fill(parent, -2);
        final ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        parent[objectId] = -1;
        queue.add(objectId);
        return new IPathsFromGCRootsComputer() {
            public int[] getNextShortestPath() throws SnapshotException {
                while (!queue.isEmpty()) {
                    int v = queue.poll();
                    for (int from : inbound[v]) {
                        if (parent[from] == -2 && !excluded(from, v, excludeList)) {
                            parent[from] = v;
                            queue.add(from);
                        }
                    }
                    if (rootInfos[v] != null) {
                        ArrayInt path = new ArrayInt();
                        for (int w = v; w != -1; w = parent[w]) path.add(w);
                        int[] p = path.toArray();
                        for (int i = 0; i < p.length / 2; i++) {
                            int t = p[i];
                            p[i] = p[p.length - 1 - i];
                            p[p.length - 1 - i] = t;
                        }
                        return p;
                    }
                }
                return null;
            }
        };
    }

    /** Whether the reference from one object to another goes only through excluded fields. */
    boolean excluded(int from, int to, Map<IClass, Set<String>> excludeList) {
        if (excludeList == null || excludeList.isEmpty()) return false;
        AbstractObject source = objects.get(from);
        Set<String> fields = null;
        boolean listed = false;
        for (Map.Entry<IClass, Set<String>> e : excludeList.entrySet()) {
            if (source instanceof ClassImpl ? false : ((ClassImpl) source.getClazz()).doesExtend(e.getKey().getName())) {
                listed = true;
                if (e.getValue() == null) return true;
                fields = fields == null ? new java.util.HashSet<String>() : fields;
                fields.addAll(e.getValue());
            }
        }
        if (!listed) return false;
        long target = objects.get(to).address;
        for (NamedReference r : source.getOutboundReferences()) {
            if (r.getObjectAddress() == target && !fields.contains(r.getName())) return false;
        }
        return true;
    }

    public Histogram getHistogram(IProgressListener listener) throws SnapshotException {
        int[] all = new int[objects.size()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return getHistogram(all, listener);
    }

    public Histogram getHistogram(int[] objectIds, IProgressListener listener) throws SnapshotException {
        Map<ClassImpl, ArrayInt> byClass = new LinkedHashMap<ClassImpl, ArrayInt>();
        Map<ClassImpl, long[]> sizes = new HashMap<ClassImpl, long[]>();
        for (int id : objectIds) {
            AbstractObject o = object(id);
            ClassImpl c = (ClassImpl) o.getClazz();
            ArrayInt ids = byClass.get(c);
            if (ids == null) {
                byClass.put(c, ids = new ArrayInt());
                sizes.put(c, new long[1]);
            }
            ids.add(id);
            sizes.get(c)[0] += o.usedHeapSize;
        }
        List<ClassHistogramRecord> records = new ArrayList<ClassHistogramRecord>();
        for (Map.Entry<ClassImpl, ArrayInt> e : byClass.entrySet()) {
            records.add(new ClassHistogramRecord(e.getKey().name, e.getKey().id, e.getValue().toArray(), sizes.get(e.getKey())[0]));
        }
        return new Histogram("Histogram", records);
    }

    public IThreadStack getThreadStack(int objectId) throws SnapshotException {
        return threadsByAddress.get(object(objectId).address);
    }

    public boolean isArray(int objectId) {
        AbstractObject o = objects.get(objectId);
        return o instanceof ObjectArrayImpl || o instanceof PrimitiveArrayImpl;
    }

    public boolean isClass(int objectId) {
        return objects.get(objectId) instanceof ClassImpl;
    }

    public boolean isClassLoader(int objectId) {
        return objects.get(objectId) instanceof ClassLoaderImpl;
    }

    public boolean isGCRoot(int objectId) {
        checkFinished();
        return rootInfos[objectId] != null;
    }

    /**
     * This always gives null, so no add-on is ever available here; Memory Analyzer returns an
     * add-on of the requested type when the snapshot provides one.
     */
    public <A> A getSnapshotAddons(Class<A> addon) {
        return null;
    }

    /**
     * The body is empty here, whereas Memory Analyzer frees the resources the snapshot holds.
     */
    public void dispose() {
    }

    /** A thread's stack; frame locals are resolved to ids when asked. */
    private class ThreadStackImpl implements IThreadStack {
        private final long threadAddress;
        private final List<String> frames;
        private final List<long[]> locals;

        ThreadStackImpl(long threadAddress, List<String> frames, List<long[]> locals) {
            this.threadAddress = threadAddress;
            this.frames = new ArrayList<String>(frames);
            this.locals = new ArrayList<long[]>(locals);
        }

        public int getThreadId() {
            AbstractObject t = byAddress.get(threadAddress);
            return t == null ? -1 : t.id;
        }

        public IStackFrame[] getStackFrames() {
            IStackFrame[] result = new IStackFrame[frames.size()];
            for (int i = 0; i < result.length; i++) {
                final String text = frames.get(i);
                final long[] addresses = i < locals.size() ? locals.get(i) : new long[0];
                result[i] = new IStackFrame() {
                    public String getText() {
                        return text;
                    }

                    public int[] getLocalObjectsIds() {
                        ArrayInt ids = new ArrayInt();
                        for (long a : addresses) {
                            AbstractObject o = byAddress.get(a);
                            if (o != null) ids.add(o.id);
                        }
                        return ids.toArray();
                    }
                };
            }
            return result;
        }
    }
}
