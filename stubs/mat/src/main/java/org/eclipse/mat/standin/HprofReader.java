/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.util.IProgressListener;

/**
 * Reads an HPROF binary heap dump (format 1.0.1 / 1.0.2, as {@code jcmd <pid> GC.heap_dump} or
 * HotSpotDiagnosticMXBean.dumpHeap write it) into a {@link HeapSnapshot}.
 */
public final class HprofReader {
    private final Map<Long, String> strings = new HashMap<Long, String>();
    private final Map<Long, String> classNames = new HashMap<Long, String>();
    private final Map<Long, ClassRecord> classRecords = new LinkedHashMap<Long, ClassRecord>();
    private final List<long[]> instances = new ArrayList<long[]>();
    private final List<byte[]> instanceData = new ArrayList<byte[]>();
    private final List<Object[]> primitiveArrays = new ArrayList<Object[]>();
    private final Map<Long, String> frames = new HashMap<Long, String>();
    private final Map<Integer, long[]> traces = new HashMap<Integer, long[]>();
    private final Map<Integer, Long> threadBySerial = new HashMap<Integer, Long>();
    private final Map<Integer, Integer> traceByThreadSerial = new HashMap<Integer, Integer>();
    private final Map<Integer, Map<Integer, List<Long>>> frameLocals = new HashMap<Integer, Map<Integer, List<Long>>>();
    private final Map<Integer, String> classBySerial = new HashMap<Integer, String>();
    private HeapSnapshot heap;
    private int idSize;

    private static final class ClassRecord {
        long address;
        long superAddress;
        long loaderAddress;
        List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
        List<Field> statics = new ArrayList<Field>();
    }

    private HprofReader() {
    }

    /**
     * The whole dump is decoded into in-memory collections in one sequential read of the file and
     * nothing is written to disk; the Memory Analyzer instead parses a dump in passes and writes
     * index files beside it.
     */
    public static HeapSnapshot read(File file, IProgressListener listener) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file), 1 << 16);
        if (file.getName().endsWith(".gz")) in = new GZIPInputStream(in);
        try (DataInputStream data = new DataInputStream(in)) {
            listener.beginTask("Reading " + file.getName(), IProgressListener.UNKNOWN_TOTAL_WORK);
            HeapSnapshot snapshot = new HprofReader().parse(data, file.getPath());
            listener.done();
            return snapshot;
        }
    }

    private HeapSnapshot parse(DataInputStream in, String path) throws IOException {
        StringBuilder header = new StringBuilder();
        for (int c; (c = in.read()) != 0;) {
            if (c < 0) throw new EOFException("no HPROF header");
            header.append((char) c);
        }
        // Any header that begins with JAVA PROFILE is accepted and its version is never checked,
        // whereas the Memory Analyzer's parser rejects an HPROF version it does not know.
        if (!header.toString().startsWith("JAVA PROFILE")) throw new IOException("not an HPROF file: " + header);
        idSize = in.readInt();
        long time = in.readLong();
        heap = new HeapSnapshot(path, header.toString(), idSize, new Date(time));
        while (true) {
            int tag = in.read();
            if (tag < 0) break;
            in.readInt(); // time offset
            long length = in.readInt() & 0xFFFFFFFFL;
            switch (tag) {
            case 0x01: {
                long id = readId(in);
                byte[] b = new byte[(int) length - idSize];
                in.readFully(b);
                strings.put(id, new String(b, StandardCharsets.UTF_8));
                break;
            }
            case 0x02: {
                int serial = in.readInt();
                long id = readId(in);
                in.readInt();
                classNames.put(id, javaName(strings.get(readId(in))));
                classBySerial.put(serial, classNames.get(id));
                break;
            }
            case 0x04: {
                long id = readId(in);
                String method = strings.get(readId(in));
                String signature = strings.get(readId(in));
                String source = strings.get(readId(in));
                int classSerial = in.readInt();
                int line = in.readInt();
                frames.put(id, frameText(classSerial, method, signature, source, line));
                break;
            }
            case 0x05: {
                int serial = in.readInt();
                in.readInt(); // thread serial
                int count = in.readInt();
                long[] ids = new long[count];
                for (int i = 0; i < count; i++) ids[i] = readId(in);
                traces.put(serial, ids);
                break;
            }
            case 0x0C:
            case 0x1C:
                readHeapDump(in, length);
                break;
            default:
                skip(in, length);
            }
        }
        build();
        return heap.finish();
    }

    private String frameText(int classSerial, String method, String signature, String source, int line) {
        String className = classBySerial.get(classSerial);
        String where = line > 0 ? source + ":" + line : line == -3 ? "Native Method" : source == null ? "Unknown Source" : source;
        return "at " + className + "." + method + signature + " (" + where + ")";
    }

    private void readHeapDump(DataInputStream in, long length) throws IOException {
        long[] read = { 0 };
        CountingInput c = new CountingInput(in, read);
        while (read[0] < length) {
            int sub = c.u1();
            switch (sub) {
            case 0xFF:
                heap.addGCRoot(c.id(), 0, GCRootInfo.Type.UNKNOWN);
                break;
            case 0x01: {
                long object = c.id();
                c.id();
                heap.addGCRoot(object, 0, GCRootInfo.Type.NATIVE_STATIC);
                break;
            }
            case 0x02:
            case 0x03: {
                long object = c.id();
                int threadSerial = c.u4();
                int depth = c.u4();
                heap.addGCRoot(object, 0, sub == 0x02 ? GCRootInfo.Type.NATIVE_LOCAL : GCRootInfo.Type.JAVA_LOCAL);
                Map<Integer, List<Long>> byDepth = frameLocals.get(threadSerial);
                if (byDepth == null) frameLocals.put(threadSerial, byDepth = new HashMap<Integer, List<Long>>());
                List<Long> list = byDepth.get(depth);
                if (list == null) byDepth.put(depth, list = new ArrayList<Long>());
                list.add(object);
                break;
            }
            case 0x04: {
                long object = c.id();
                c.u4();
                heap.addGCRoot(object, 0, GCRootInfo.Type.NATIVE_STACK);
                break;
            }
            case 0x05:
                heap.addGCRoot(c.id(), 0, GCRootInfo.Type.SYSTEM_CLASS);
                break;
            case 0x06: {
                long object = c.id();
                c.u4();
                heap.addGCRoot(object, 0, GCRootInfo.Type.THREAD_BLOCK);
                break;
            }
            case 0x07:
                heap.addGCRoot(c.id(), 0, GCRootInfo.Type.BUSY_MONITOR);
                break;
            case 0x08: {
                long object = c.id();
                int threadSerial = c.u4();
                int traceSerial = c.u4();
                heap.addGCRoot(object, 0, GCRootInfo.Type.THREAD_OBJ);
                threadBySerial.put(threadSerial, object);
                traceByThreadSerial.put(threadSerial, traceSerial);
                break;
            }
            case 0x20:
                readClass(c);
                break;
            case 0x21: {
                long address = c.id();
                c.u4();
                long classAddress = c.id();
                byte[] data = new byte[c.u4()];
                c.bytes(data);
                instances.add(new long[] { address, classAddress });
                instanceData.add(data);
                break;
            }
            case 0x22: {
                long address = c.id();
                c.u4();
                int count = c.u4();
                long classAddress = c.id();
                long[] elements = new long[count];
                for (int i = 0; i < count; i++) elements[i] = c.id();
                heap.addObjectArray(address, classAddress, elements);
                break;
            }
            case 0x23: {
                long address = c.id();
                c.u4();
                int count = c.u4();
                int type = c.u1();
                primitiveArrays.add(new Object[] { address, type, c.array(type, count) });
                break;
            }
            default:
                throw new IOException("unknown heap dump record 0x" + Integer.toHexString(sub));
            }
        }
    }

    private void readClass(CountingInput c) throws IOException {
        ClassRecord r = new ClassRecord();
        r.address = c.id();
        c.u4();
        r.superAddress = c.id();
        r.loaderAddress = c.id();
        c.id();
        c.id();
        c.id();
        c.id();
        c.u4();
        int constants = c.u2();
        for (int i = 0; i < constants; i++) {
            c.u2();
            c.value(c.u1());
        }
        int statics = c.u2();
        for (int i = 0; i < statics; i++) {
            String name = strings.get(c.id());
            int type = c.u1();
            Object value = c.value(type);
            r.statics.add(new Field(name, type, value));
        }
        int fields = c.u2();
        for (int i = 0; i < fields; i++) {
            String name = strings.get(c.id());
            r.fields.add(new FieldDescriptor(name, c.u1()));
        }
        classRecords.put(r.address, r);
    }

    private void build() throws IOException {
        for (ClassRecord r : classRecords.values()) {
            String name = classNames.get(r.address);
            heap.addClass(r.address, name == null ? "unknown class 0x" + Long.toHexString(r.address) : name, r.superAddress,
                          r.loaderAddress, r.fields, r.statics);
        }
        for (Object[] a : primitiveArrays) heap.addPrimitiveArray((Long) a[0], (Integer) a[1], a[2]);
        for (int i = 0; i < instances.size(); i++) {
            long[] ids = instances.get(i);
            DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(instanceData.get(i)));
            CountingInput c = new CountingInput(data, new long[1]);
            List<Field> fields = new ArrayList<Field>();
            for (ClassRecord r = classRecords.get(ids[1]); r != null; r = classRecords.get(r.superAddress)) {
                for (FieldDescriptor d : r.fields) fields.add(new Field(d.getName(), d.getType(), c.value(d.getType())));
            }
            heap.addInstance(ids[0], ids[1], fields);
        }
        for (Map.Entry<Integer, Long> t : threadBySerial.entrySet()) {
            long[] frameIds = traces.get(traceByThreadSerial.get(t.getKey()));
            if (frameIds == null) continue;
            List<String> texts = new ArrayList<String>();
            List<long[]> locals = new ArrayList<long[]>();
            Map<Integer, List<Long>> byDepth = frameLocals.get(t.getKey());
            for (int depth = 0; depth < frameIds.length; depth++) {
                texts.add(frames.get(frameIds[depth]));
                List<Long> objects = byDepth == null ? null : byDepth.get(depth);
                long[] a = new long[objects == null ? 0 : objects.size()];
                for (int i = 0; i < a.length; i++) a[i] = objects.get(i);
                locals.add(a);
            }
            heap.addThreadStack(t.getValue(), texts, locals);
        }
    }

    /** {@code java/lang/String} to {@code java.lang.String}, {@code [[I} to {@code int[][]}. */
    static String javaName(String name) {
        if (name == null) return null;
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') dims++;
        String base = name.substring(dims);
        if (dims > 0) {
            switch (base.charAt(0)) {
            case 'Z': base = "boolean"; break;
            case 'C': base = "char"; break;
            case 'F': base = "float"; break;
            case 'D': base = "double"; break;
            case 'B': base = "byte"; break;
            case 'S': base = "short"; break;
            case 'I': base = "int"; break;
            case 'J': base = "long"; break;
            default: base = base.substring(1, base.length() - 1);
            }
        }
        StringBuilder b = new StringBuilder(base.replace('/', '.'));
        for (int i = 0; i < dims; i++) b.append("[]");
        return b.toString();
    }

    private long readId(DataInputStream in) throws IOException {
        return idSize == 4 ? in.readInt() & 0xFFFFFFFFL : in.readLong();
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) throw new EOFException();
                s = 1;
            }
            n -= s;
        }
    }

    /** Reads the parts of heap dump records, counting the bytes. */
    private final class CountingInput {
        private final DataInputStream in;
        private final long[] count;

        CountingInput(DataInputStream in, long[] count) {
            this.in = in;
            this.count = count;
        }

        int u1() throws IOException {
            count[0] += 1;
            return in.readUnsignedByte();
        }

        int u2() throws IOException {
            count[0] += 2;
            return in.readUnsignedShort();
        }

        int u4() throws IOException {
            count[0] += 4;
            return in.readInt();
        }

        long id() throws IOException {
            count[0] += idSize;
            return readId(in);
        }

        void bytes(byte[] b) throws IOException {
            count[0] += b.length;
            in.readFully(b);
        }

        Object value(int type) throws IOException {
            switch (type) {
            case IObject.Type.OBJECT:
                long address = id();
                return address == 0 ? null : new ObjectReference(heap, address);
            case IObject.Type.BOOLEAN:
                return u1() != 0;
            case IObject.Type.CHAR:
                return (char) u2();
            case IObject.Type.FLOAT:
                return Float.intBitsToFloat(u4());
            case IObject.Type.DOUBLE:
                count[0] += 8;
                return in.readDouble();
            case IObject.Type.BYTE:
                return (byte) u1();
            case IObject.Type.SHORT:
                return (short) u2();
            case IObject.Type.INT:
                return u4();
            case IObject.Type.LONG:
                count[0] += 8;
                return in.readLong();
            default:
                throw new IOException("unknown basic type " + type);
            }
        }

        Object array(int type, int n) throws IOException {
            switch (type) {
            case IObject.Type.BOOLEAN: {
                boolean[] a = new boolean[n];
                for (int i = 0; i < n; i++) a[i] = u1() != 0;
                return a;
            }
            case IObject.Type.CHAR: {
                char[] a = new char[n];
                for (int i = 0; i < n; i++) a[i] = (char) u2();
                return a;
            }
            case IObject.Type.FLOAT: {
                float[] a = new float[n];
                for (int i = 0; i < n; i++) a[i] = Float.intBitsToFloat(u4());
                return a;
            }
            case IObject.Type.DOUBLE: {
                double[] a = new double[n];
                for (int i = 0; i < n; i++) a[i] = (Double) value(type);
                return a;
            }
            case IObject.Type.BYTE: {
                byte[] a = new byte[n];
                bytes(a);
                return a;
            }
            case IObject.Type.SHORT: {
                short[] a = new short[n];
                for (int i = 0; i < n; i++) a[i] = (short) u2();
                return a;
            }
            case IObject.Type.INT: {
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = u4();
                return a;
            }
            case IObject.Type.LONG: {
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = (Long) value(type);
                return a;
            }
            default:
                throw new IOException("unknown array type " + type);
            }
        }
    }
}
