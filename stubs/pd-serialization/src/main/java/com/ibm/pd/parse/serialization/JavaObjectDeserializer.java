/*
 * Stand-in for the serialization parser's JavaObjectDeserializer: reads a Java serialization stream
 * (the object stream protocol, version 5) into an object tree without loading any of its classes.
 * Objects become DeserializedObject with their field values by name, strings String, arrays Java
 * arrays, enum constants DeserializedEnum, classes DeserializedClass. The data a class writes itself
 * is read by the IDeserializer registered for its name; the JDK maps, sets and lists keep their
 * elements as a Java map or collection in their field "map" or "list"; other such data
 * is kept as the list of objects it holds (field "writeObjectData").
 */
package com.ibm.pd.parse.serialization;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JavaObjectDeserializer implements ISerializationProvider {
    /** Log what is read (to standard error). */
    public static boolean LOG = false;

    private static final short STREAM_MAGIC = (short) 0xaced;
    private static final int BASE_WIRE_HANDLE = 0x7e0000;
    private static final byte TC_NULL = 0x70, TC_REFERENCE = 0x71, TC_CLASSDESC = 0x72, TC_OBJECT = 0x73,
            TC_STRING = 0x74, TC_ARRAY = 0x75, TC_CLASS = 0x76, TC_BLOCKDATA = 0x77, TC_ENDBLOCKDATA = 0x78,
            TC_RESET = 0x79, TC_BLOCKDATALONG = 0x7a, TC_EXCEPTION = 0x7b, TC_LONGSTRING = 0x7c,
            TC_PROXYCLASSDESC = 0x7d, TC_ENUM = 0x7e;

    private final byte[] buf;
    private int pos;
    private boolean headerRead;
    private final List<Object> handles = new ArrayList<Object>();
    private final Map<String, Class<? extends IDeserializer>> deserializers = new HashMap<String, Class<? extends IDeserializer>>();
    private boolean blockMode = true;
    private int blockRemaining;
    private int depth;
    private Object root;
    private boolean cancelled;
    private Throwable cancelReason;
    private int logIndent;

    /** Reads at most length bytes of the stream. */
    public JavaObjectDeserializer(InputStream in, int length) throws IOException {
        buf = in.readNBytes(length);
    }

    public void putDeserializer(String className, Class<? extends IDeserializer> deserializer) {
        deserializers.put(className, deserializer);
    }

    /** Whether a reader stopped the deserializing (readObject then returned the object read so far). */
    public boolean isCancelled() {
        return cancelled;
    }

    public Throwable getCancelReason() {
        return cancelReason;
    }

    public void log(String message) {
        if (LOG)
            System.err.println("  ".repeat(logIndent) + message);
    }

    public void logEntry(String message) {
        log(message);
        logIndent++;
    }

    public void logExit(String message) {
        logIndent = Math.max(0, logIndent - 1);
        log(message);
    }

    @Override
    public JavaObjectDeserializer getCurrentDeserializer() {
        return this;
    }

    @Override
    public Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        JavaObjectDeserializer des = new JavaObjectDeserializer(new java.io.ByteArrayInputStream(bytes), bytes.length);
        des.deserializers.putAll(deserializers);
        return des.readObject();
    }

    // ---- objects

    @Override
    public Object readObject() throws IOException, ClassNotFoundException {
        readHeader();
        if (blockMode && blockRemaining > 0)
            throw new StreamCorruptedException(blockRemaining + " bytes of data left before an object");
        if (blockMode && (peek() == TC_BLOCKDATA || peek() == TC_BLOCKDATALONG))
            throw new StreamCorruptedException("data where an object was expected at " + pos);
        boolean top = depth == 0;
        if (top)
            root = null;
        depth++;
        boolean oldMode = blockMode;
        blockMode = false;
        try {
            return readContent();
        } catch (StopDeserializingException e) {
            if (!top)
                throw e;
            cancelled = true;
            cancelReason = e;
            log("stopped: " + e.getMessage());
            return root;
        } finally {
            blockMode = oldMode;
            depth--;
        }
    }

    private void readHeader() throws IOException {
        if (headerRead)
            return;
        headerRead = true;
        short magic = (short) ((raw() << 8) | raw());
        int version = (raw() << 8) | raw();
        if (magic != STREAM_MAGIC || version != 5)
            throw new StreamCorruptedException("not a serialization stream (magic 0x" + Integer.toHexString(magic & 0xffff) + ")");
    }

    private Object readContent() throws IOException, ClassNotFoundException {
        while (true) {
            int tc = raw();
            switch (tc) {
            case TC_NULL:
                return null;
            case TC_REFERENCE: {
                int handle = rawInt() - BASE_WIRE_HANDLE;
                if (handle < 0 || handle >= handles.size())
                    throw new StreamCorruptedException("bad handle " + handle);
                return handles.get(handle);
            }
            case TC_RESET:
                handles.clear();
                continue;
            case TC_STRING:
                return newHandle(readModifiedUTF(rawShort() & 0xffff));
            case TC_LONGSTRING:
                return newHandle(readModifiedUTF(rawLong()));
            case TC_CLASSDESC:
            case TC_PROXYCLASSDESC:
                pos--;
                return readClassDesc();
            case TC_CLASS: {
                DeserializedClass cls = readClassDesc();
                newHandle(cls);
                return cls;
            }
            case TC_ENUM: {
                DeserializedEnum e = new DeserializedEnum(readClassDesc());
                newHandle(e);
                e.Constant = (String) readContent();
                return e;
            }
            case TC_ARRAY:
                return readArray();
            case TC_OBJECT:
                return readOrdinaryObject();
            case TC_EXCEPTION: {
                handles.clear();
                Object thrown = readContent();
                handles.clear();
                throw new IOException("the writer failed: " + thrown);
            }
            default:
                pos--; // left for the caller (the end of an object's data)
                throw new StreamCorruptedException("unexpected type code 0x" + Integer.toHexString(tc) + " at " + pos);
            }
        }
    }

    private DeserializedClass readClassDesc() throws IOException, ClassNotFoundException {
        int tc = raw();
        switch (tc) {
        case TC_NULL:
            return null;
        case TC_REFERENCE:
            pos--;
            return (DeserializedClass) readContent();
        case TC_CLASSDESC: {
            String name = readModifiedUTF(rawShort() & 0xffff);
            DeserializedClass cls = new DeserializedClass(name, rawLong());
            newHandle(cls);
            cls.Flags = (byte) raw();
            int count = rawShort();
            for (int i = 0; i < count; i++) {
                char type = (char) raw();
                String fieldName = readModifiedUTF(rawShort() & 0xffff);
                String typeName = type == 'L' || type == '[' ? (String) readContent() : null;
                cls.Fields.add(new DeserializedClassField(type, fieldName, typeName));
            }
            skipAnnotation();
            cls.SuperClass = readClassDesc();
            log("class " + cls.Name);
            return cls;
        }
        case TC_PROXYCLASSDESC: {
            DeserializedClass cls = new DeserializedClass("$Proxy", 0);
            newHandle(cls);
            cls.Interfaces = new ArrayList<String>();
            int count = rawInt();
            for (int i = 0; i < count; i++)
                cls.Interfaces.add(readModifiedUTF(rawShort() & 0xffff));
            cls.Flags = DeserializedClass.SC_SERIALIZABLE;
            skipAnnotation();
            cls.SuperClass = readClassDesc();
            return cls;
        }
        default:
            throw new StreamCorruptedException("class description expected, found 0x" + Integer.toHexString(tc) + " at " + (pos - 1));
        }
    }

    /** Skips a class annotation (block data and objects up to the end marker). */
    private void skipAnnotation() throws IOException, ClassNotFoundException {
        boolean oldMode = blockMode;
        int oldRemaining = blockRemaining;
        blockMode = true;
        blockRemaining = 0;
        readUntilBeforeEndOfBlock();
        raw();
        blockMode = oldMode;
        blockRemaining = oldRemaining;
    }

    private Object readArray() throws IOException, ClassNotFoundException {
        DeserializedClass cls = readClassDesc();
        int handle = handles.size();
        newHandle(null);
        int length = rawInt();
        char type = cls.Name.length() > 1 ? cls.Name.charAt(1) : 'L';
        Object array;
        switch (type) {
        case 'B': { byte[] a = new byte[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = (byte) raw(); array = a; break; }
        case 'C': { char[] a = new char[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = (char) rawShort(); array = a; break; }
        case 'D': { double[] a = new double[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = Double.longBitsToDouble(rawLong()); array = a; break; }
        case 'F': { float[] a = new float[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = Float.intBitsToFloat(rawInt()); array = a; break; }
        case 'I': { int[] a = new int[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = rawInt(); array = a; break; }
        case 'J': { long[] a = new long[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = rawLong(); array = a; break; }
        case 'S': { short[] a = new short[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = rawShort(); array = a; break; }
        case 'Z': { boolean[] a = new boolean[length]; handles.set(handle, a); for (int i = 0; i < length; i++) a[i] = raw() != 0; array = a; break; }
        default: {
            Object[] a = new Object[length];
            handles.set(handle, a);
            for (int i = 0; i < length; i++)
                a[i] = readContent();
            array = a;
        }
        }
        return array;
    }

    private Object readOrdinaryObject() throws IOException, ClassNotFoundException {
        DeserializedClass cls = readClassDesc();
        DeserializedObject obj = new DeserializedObject(cls);
        if (root == null)
            root = obj;
        newHandle(obj);
        logEntry("object " + cls.Name);
        List<DeserializedClass> hierarchy = new ArrayList<DeserializedClass>();
        for (DeserializedClass c = cls; c != null; c = c.SuperClass)
            hierarchy.add(0, c);
        try {
            if (cls.isExternalizable()) {
                if ((cls.Flags & DeserializedClass.SC_BLOCK_DATA) == 0 && !deserializers.containsKey(cls.Name))
                    throw new StopDeserializingException(cls.Name + " wrote its data in the old external form");
                readOwnData(obj, cls, (cls.Flags & DeserializedClass.SC_BLOCK_DATA) != 0);
            } else {
                for (DeserializedClass c : hierarchy) {
                    for (DeserializedClassField f : c.Fields)
                        obj.setField(f.Name, readFieldValue(f.TypeCode), fieldType(f.TypeCode));
                    if (c.hasWriteMethod()) {
                        Object collection = readCollectionData(c.Name, obj);
                        if (collection == null)
                            readOwnData(obj, c, true);
                        else
                            obj.setField(collection instanceof Map ? "map" : "list", collection, collection.getClass());
                    }
                }
            }
        } finally {
            logExit("end " + cls.Name);
        }
        return obj;
    }

    /**
     * The data the JDK maps, sets and lists write themselves, read into a Java collection (null when
     * the class is none of them).
     */
    private Object readCollectionData(String className, DeserializedObject obj) throws IOException, ClassNotFoundException {
        Object collection;
        boolean oldMode = blockMode;
        blockMode = true;
        blockRemaining = 0;
        switch (className) {
        case "java.util.HashMap":
        case "java.util.Hashtable": {
            readInt(); // buckets (table length)
            int count = readInt();
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (int i = 0; i < count; i++)
                map.put(readObject(), readObject());
            collection = map;
            break;
        }
        case "java.util.HashSet": {
            readInt(); // capacity
            readFloat(); // load factor
            int size = readInt();
            Set<Object> set = new LinkedHashSet<Object>();
            for (int i = 0; i < size; i++)
                set.add(readObject());
            collection = set;
            break;
        }
        case "java.util.ArrayList": {
            readInt(); // capacity
            Object size = obj.getValue("size");
            int n = size instanceof Integer ? (Integer) size : 0;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < n; i++)
                list.add(readObject());
            collection = list;
            break;
        }
        default:
            blockMode = oldMode;
            return null;
        }
        readUntilBeforeEndOfBlock();
        raw(); // TC_ENDBLOCKDATA
        blockMode = oldMode;
        blockRemaining = 0;
        return collection;
    }

    /** Reads the data a class writes itself, by its registered reader or as the list of objects it holds. */
    private void readOwnData(DeserializedObject obj, DeserializedClass cls, boolean blockData) throws IOException, ClassNotFoundException {
        boolean oldMode = blockMode;
        blockMode = blockData;
        blockRemaining = 0;
        try {
            Class<? extends IDeserializer> reader = deserializers.get(cls.Name);
            if (reader != null) {
                IDeserializer des;
                try {
                    des = reader.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot create reader " + reader.getName(), e);
                }
                des.read(obj, this);
            }
            if (!blockData)
                return;
            List<Object> objects = new ArrayList<Object>();
            while (true) {
                skipBytes(blockRemaining);
                blockRemaining = 0;
                int tc = peek();
                if (tc == TC_ENDBLOCKDATA)
                    break;
                if (tc == TC_BLOCKDATA || tc == TC_BLOCKDATALONG) {
                    fillBlock();
                    continue;
                }
                objects.add(readObject());
            }
            raw(); // TC_ENDBLOCKDATA
            if (reader == null && !objects.isEmpty())
                obj.setField("writeObjectData", objects, List.class);
        } finally {
            blockMode = oldMode;
            blockRemaining = 0;
        }
    }

    private Object readFieldValue(char type) throws IOException, ClassNotFoundException {
        switch (type) {
        case 'B': return (byte) raw();
        case 'C': return (char) rawShort();
        case 'D': return Double.longBitsToDouble(rawLong());
        case 'F': return Float.intBitsToFloat(rawInt());
        case 'I': return rawInt();
        case 'J': return rawLong();
        case 'S': return rawShort();
        case 'Z': return raw() != 0;
        default:
            depth++;
            try {
                return readContent();
            } finally {
                depth--;
            }
        }
    }

    private static Class<?> fieldType(char type) {
        switch (type) {
        case 'B': return byte.class;
        case 'C': return char.class;
        case 'D': return double.class;
        case 'F': return float.class;
        case 'I': return int.class;
        case 'J': return long.class;
        case 'S': return short.class;
        case 'Z': return boolean.class;
        default: return Object.class;
        }
    }

    private Object newHandle(Object value) {
        handles.add(value);
        return value;
    }

    // ---- block data

    @Override
    public int getCurrentBlockSize() throws IOException {
        return blockMode && fillBlock() ? blockRemaining : 0;
    }

    @Override
    public void readUntilBeforeEndOfBlock() throws IOException {
        try {
            while (true) {
                skipBytes(blockRemaining);
                blockRemaining = 0;
                if (pos >= buf.length)
                    return;
                int tc = peek();
                if (tc == TC_ENDBLOCKDATA)
                    return;
                if (tc == TC_BLOCKDATA || tc == TC_BLOCKDATALONG)
                    fillBlock();
                else
                    readObject();
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** Starts the next block when the current one is used up; false when no block data follows. */
    private boolean fillBlock() throws IOException {
        while (blockRemaining == 0) {
            if (pos >= buf.length)
                return false;
            int tc = peek();
            if (tc == TC_BLOCKDATA) {
                pos++;
                blockRemaining = raw();
            } else if (tc == TC_BLOCKDATALONG) {
                pos++;
                blockRemaining = rawInt();
            } else if (tc == TC_RESET) {
                pos++;
                handles.clear();
            } else {
                return false;
            }
        }
        return true;
    }

    private int dataByte() throws IOException {
        if (!blockMode)
            return raw();
        if (!fillBlock())
            throw new EOFException("end of data at " + pos);
        blockRemaining--;
        return raw();
    }

    // ---- raw bytes

    private int peek() throws IOException {
        if (pos >= buf.length)
            throw new EOFException("end of stream at " + pos);
        return buf[pos] & 0xff;
    }

    private int raw() throws IOException {
        int b = peek();
        pos++;
        return b;
    }

    private short rawShort() throws IOException {
        return (short) ((raw() << 8) | raw());
    }

    private int rawInt() throws IOException {
        return (raw() << 24) | (raw() << 16) | (raw() << 8) | raw();
    }

    private long rawLong() throws IOException {
        return ((long) rawInt() << 32) | (rawInt() & 0xffffffffL);
    }

    private String readModifiedUTF(long length) throws IOException {
        StringBuilder sb = new StringBuilder();
        long end = pos + length;
        while (pos < end) {
            int a = raw();
            if (a < 0x80) {
                sb.append((char) a);
            } else if ((a & 0xe0) == 0xc0) {
                sb.append((char) (((a & 0x1f) << 6) | (raw() & 0x3f)));
            } else {
                int b = raw(), c = raw();
                sb.append((char) (((a & 0x0f) << 12) | ((b & 0x3f) << 6) | (c & 0x3f)));
            }
        }
        return sb.toString();
    }

    // ---- ObjectInput (the data of the current object)

    @Override
    public int read() throws IOException {
        if (blockMode ? !fillBlock() : pos >= buf.length)
            return -1;
        return dataByte();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = read();
            if (c < 0)
                return n == 0 && len > 0 ? -1 : n;
            b[off + n++] = (byte) c;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0)
            skipped++;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return getCurrentBlockSize();
    }

    @Override
    public void close() {
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++)
            b[off + i] = (byte) dataByte();
    }

    /**
     * Reads every byte it skips, so running short of data throws EOFException and the result is
     * always n. DataInput, by contrast, may skip fewer bytes and never throws EOFException.
     */
    @Override
    public int skipBytes(int n) throws IOException {
        for (int i = 0; i < n; i++)
            dataByte();
        return n;
    }

    @Override
    public boolean readBoolean() throws IOException {
        return dataByte() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        return (byte) dataByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return dataByte();
    }

    @Override
    public short readShort() throws IOException {
        return (short) ((dataByte() << 8) | dataByte());
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return readShort() & 0xffff;
    }

    @Override
    public char readChar() throws IOException {
        return (char) readShort();
    }

    @Override
    public int readInt() throws IOException {
        return (dataByte() << 24) | (dataByte() << 16) | (dataByte() << 8) | dataByte();
    }

    @Override
    public long readLong() throws IOException {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Only '\n' ends a line here, and a '\r' is dropped wherever it appears, so "a\rb\n" gives
     * "ab". Under DataInput, a lone '\r' also ends a line.
     */
    @Override
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) >= 0 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c < 0 && sb.length() == 0 ? null : sb.toString();
    }

    @Override
    public String readUTF() throws IOException {
        int length = readUnsignedShort();
        byte[] bytes = new byte[length];
        readFully(bytes);
        JavaObjectDeserializer utf = new JavaObjectDeserializer(new java.io.ByteArrayInputStream(bytes), length);
        return utf.readModifiedUTF(length);
    }
}
