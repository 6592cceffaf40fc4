/*
 * Parses an HPROF binary heap dump from a stream and feeds its classes and objects into a
 * HeapImpl, in two passes. analyze() collects class-name strings, the LOAD_CLASS links from class
 * IDs to name IDs, and each class's packed instance-field layout. read() then relies on those
 * tables to decode instance fields and to pass instance sizes and array lengths. Both passes run
 * parse(), which reads the header and then walks tagged records under a state machine: UTF8
 * strings, then LOAD_CLASS records, then heap dump records in which every class dump precedes the
 * first instance dump. Found references reach the heap through two LongIterator classes, one
 * buffering collected IDs and one reading array elements straight from the stream.
 */
package com.ibm.ws.heapdump;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A {@link HeapReader} for the HPROF binary heap dump format.
 */
class HProfReader extends HeapReader {

    /**
     * <tt>true</tt> if the debug output of this class should be verbose.
     */
    private static final boolean debugVerbose = Boolean.getBoolean("com.ibm.ws.heapdump.debugHProfReaderVerbose");

    /**
     * <tt>true</tt> if debugging this class.
     */
    private static final boolean debug = debugVerbose || Boolean.getBoolean("com.ibm.ws.heapdump.debugHProfReader");

    /**
     * <tt>true</tt> if debugging memory usage of this class.
     */
    private static final boolean debugMemory = debugVerbose || Boolean.getBoolean("com.ibm.ws.heapdump.debugHProfReaderMemory");

    /**
     * <tt>true</tt> if debugging loaded class processing of this class.
     */
    private static final boolean debugLoadClass = Boolean.getBoolean("com.ibm.ws.heapdump.debugHProfReaderLoadClass");

    /** Tag one UTF8 byte array */
    private static final int HPROF_UTF8 = 0x01;
    /** Tag one load class */
    private static final int HPROF_LOAD_CLASS = 0x02;
    /** Tag one stack frame */
    private static final int HPROF_FRAME = 0x04;
    /** Tag one stack trace */
    private static final int HPROF_TRACE = 0x05;

    // Skipped when read
    private static final int HPROF_START_THREAD = 0x0A;
    /**
     * Like HPROF_START_THREAD, these record types are passed over with skip() using the record's
     * length field, so their payload layout is never decoded.
     */
    private static final int HPROF_END_THREAD = 0x0B;
    private static final int HPROF_CPU_SAMPLES = 0x0D;
    private static final int HPROF_CONTROL_SETTINGS = 0x0E;

    /** Top-level tag for a heap dump */
    private static final int HPROF_HEAP_DUMP = 0x0C;
    /** Top-level tag for one segment of a heap dump written in several records (format 1.0.2) */
    private static final int HPROF_HEAP_DUMP_SEGMENT = 0x1C;
    /** Top-level tag ending a segmented heap dump */
    private static final int HPROF_HEAP_DUMP_END = 0x2C;

    /** Unknown root */
    private static final int HPROF_GC_ROOT_UNKNOWN = 0xFF;
    /** JNI global root */
    private static final int HPROF_GC_ROOT_JNI_GLOBAL = 0x01;
    /* JNI local root */
    private static final int HPROF_GC_ROOT_JNI_LOCAL = 0x02;
    /*  Java stack frame root */
    private static final int HPROF_GC_ROOT_JAVA_FRAME = 0x03;
    /*  Native stack root */
    private static final int HPROF_GC_ROOT_NATIVE_STACK = 0x04;
    /*  Sticky class root */
    private static final int HPROF_GC_ROOT_STICKY_CLASS = 0x05;
    /*  Thread block */
    private static final int HPROF_GC_ROOT_THREAD_BLOCK = 0x06;
    /*  Monitor (synchronized) java object */
    private static final int HPROF_GC_ROOT_MONITOR_USED = 0x07;
    /*  Thread object */
    private static final int HPROF_GC_ROOT_THREAD_OBJ = 0x08;
    /** A heap dump sub-record for a loaded class */
    private static final int HPROF_GC_CLASS_DUMP = 0x20;
    /** A heap dump sub-record for an object instance */
    private static final int HPROF_GC_INSTANCE_DUMP = 0x21;
    /** A heap dump sub-record for an object array */
    private static final int HPROF_GC_OBJ_ARRAY_DUMP = 0x22;
    /** A heap dump sub-record for a primitive array */
    private static final int HPROF_GC_PRIM_ARRAY_DUMP = 0x23;

    // HProf basic types
    private static final int HPROF_BOOLEAN = 4;
    private static final int HPROF_CHAR = 5;
    private static final int HPROF_FLOAT = 6;
    private static final int HPROF_DOUBLE = 7;
    private static final int HPROF_BYTE = 8;
    private static final int HPROF_SHORT = 9;
    private static final int HPROF_INT = 10;
    private static final int HPROF_LONG = 11;
    /**
     * Object-typed values are read as an object ID of addressSize bytes; every other code maps to
     * a fixed width through TYPE_SIZES, for example HPROF_INT (10) to 4 bytes and HPROF_LONG (11)
     * to 8.
     */
    private static final int HPROF_NORMAL_OBJECT = 2;

    /** Type sizes (in {@code u1}) */
    private static final int[] TYPE_SIZES = new int[] {
                                                        -1, -1, -1, -1,
                                                        1, 2, 4, 8,
                                                        1, 2, 4, 8,
    };
    /**
     * Codes 0, 1 and 3 are decoded exactly like HPROF_NORMAL_OBJECT; TYPE_SIZES and
     * TYPE_ARRAY_CLASS_OBJECTS hold -1 for all four, so only the eight primitive codes index them
     * meaningfully, for example type 5 (char) maps to heap class index 1.
     */
    private static final int HPROF_ARRAY_OBJECT = 1;
    private static final int HPROF_OBJECT_X0 = 0;
    private static final int HPROF_OBJECT_X3 = 3;
    /** Heap class indices of the primitive array classes, by basic type */
    private static final int[] TYPE_ARRAY_CLASS_OBJECTS = new int[] {
                                                                      -1, -1, -1, -1,
                                                                      0, 1, 2, 3,
                                                                      4, 5, 6, 7,
    };

    /**
     * Reads the next bytes and compares them with the given string
     * 
     * @param in the input stream
     * @param text the string to match
     * @return <tt>true</tt> if the next bytes in the input stream match the given text, <tt>false</tt> if not
     */
    private static boolean read(InputStream in, String text) throws IOException {
        // Compares byte by byte and returns at the first mismatch, leaving the rest of the text
        // unread; end of stream gives -1, which matches no char, so a short stream yields false
        // rather than an exception.
        for (int i = 0; i < text.length(); i++) {
            if (in.read() != text.charAt(i))
                return false;
        }
        return true;
    }

    /**
     * Reads {@code u1}, {@code u2}, {@code u4} and {@code u8} values as Java integer types.
     * 
     * @param in the input stream
     * @return the value as a Java {@code int} or a Java {@code long}
     */
    private static int readU1(InputStream in) throws IOException {
        int ret = in.read();
        // End of stream becomes EOFException so callers never take -1 for a data byte; the
        // top-level tag in parse() uses in.read() directly instead, because end of stream is the
        // normal end there.
        if (ret == -1)
            throw new EOFException();
        return ret & 0xFF;
    }

    private static int readU2(InputStream in) throws IOException {
        // Big-endian: Java evaluates the left operand first, so the first byte becomes the high
        // byte; bytes 0x12, 0x34 give 0x1234.
        return (readU1(in) << 8) | readU1(in);
    }

    private static long readU4(InputStream in) throws IOException {
        // Widening to long before the shift keeps a set top bit from making the result negative;
        // bytes FF FF FF FF give 4294967295, not -1.
        return ((long) readU2(in) << 16) | readU2(in);
    }

    private static long read8(InputStream in) throws IOException {
        // Joins two unsigned halves into all 64 bits, so a value with the top bit set comes back
        // negative; the header timestamp and 8-byte primitives are read this way.
        return (readU4(in) << 32) | readU4(in);
    }

    private static long readAddress(InputStream in, int addressSize) throws IOException {
        // parse() rejects any header size other than 4 or 8 before this is used, so the else
        // branch means 8-byte IDs.
        return addressSize == 4 ? readU4(in) : read8(in);
    }

    private static void readBytes(InputStream in, byte[] buffer, int length) throws IOException {
        // InputStream.read may return fewer bytes than asked, so this keeps filling the remaining
        // part of the buffer until exactly length bytes are in, or throws EOFException.
        for (int bytesRead = 0; bytesRead < length;) {
            int count = in.read(buffer, bytesRead, length - bytesRead);
            if (count == -1)
                throw new EOFException();
            bytesRead += count;
        }
    }

    private static void skip(InputStream in, long numBytes) throws IOException {
        for (long bytesRead = 0; bytesRead < numBytes;) {
            // InputStream.skip may move fewer bytes than requested, so partial skips are summed; a
            // zero result, which skip also gives at end of stream, falls back to single-byte reads
            // so that a real end of stream surfaces as EOFException instead of looping forever.
            long count = in.skip(numBytes - bytesRead);
            if (count == 0) {
                // Pathological case where skip succeeds with no effect

                while (bytesRead < numBytes) {
                    if (in.read() == -1)
                        throw new EOFException();
                    bytesRead++;
                }
            } else {
                // Normal case

                bytesRead += count;
            }
        }
    }

    /**
     * Labels of the field size types, for debug output
     */
    private String[] FIELD_SIZE_TYPE_LABELS = new String[] {
                                                             "ref", "u1", "u2", "u4",
    };

    /**
     * Phase of the record state machine in parse(), one of the STATE_ constants; it only moves
     * forward from UTF8 to LOAD_CLASS to HEAP_CLASS to HEAP_OBJECT, and a UTF8, LOAD_CLASS, heap
     * dump, class dump or instance dump record arriving out of this order throws IOException.
     */
    private int state;

    /**
     * Bytes consumed so far, counted by DebugInputStream only when assertions are enabled;
     * checkNumBytesRead compares it with maxBytes.
     */
    private long numBytesRead;

    /**
     * Count of entries in stringAddresses and strings; on the analyze pass only class-name-like
     * UTF8 records are kept, appended in file order.
     */
    private int numStrings;
    /**
     * String IDs of the kept strings, at the same positions as their text in strings.
     */
    private HeapReaderUtil.LongArray stringAddresses;
    private String[] strings;
    /**
     * Positions into stringAddresses sorted by string ID, built once at the first LOAD_CLASS
     * record so that class dumps can find a name by binary search.
     */
    private int[] stringIndices;

    /**
     * Number of LOAD_CLASS records seen on the analyze pass; a repeated record is kept as a
     * separate entry with its own position.
     */
    private int numLoadedClasses;
    /**
     * Class object ID from each LOAD_CLASS record, in record order.
     */
    private HeapReaderUtil.LongArray loadedClassAddresses;
    /**
     * Positions into loadedClassAddresses sorted by class ID, built at the first heap dump record.
     */
    private int[] loadedClassIndices;
    /**
     * Name string ID of each loaded class, at the same position as its class ID in
     * loadedClassAddresses.
     */
    private HeapReaderUtil.LongArray loadedClassNameAddresses;
    /**
     * Class dumps seen on either pass, used only in debug output.
     */
    private int numParsedClasses;
    /**
     * Class dumps seen on the analyze pass; the debugLoadClass check compares it with the position
     * found by binary search.
     */
    private int numAnalyzedClasses;

    private static final int STATE_UTF8 = 0;
    private static final int STATE_LOAD_CLASS = 1;
    private static final int STATE_HEAP_CLASS = 2;
    private static final int STATE_HEAP_OBJECT = 3;

    /**
     * Initial capacity of the string table; the loaded-class arrays start at half of it, and all
     * of them grow when full.
     */
    private static final int DEFAULT_NUM_STRINGS = 16384;
    private static final int DEFAULT_NUM_FIELD_SIZES = 4;
    /**
     * Initial capacity of the reference buffer; fieldSizeTypesBegin starts at eight times and
     * fieldSizeTypes at twice this many ints.
     */
    private static final int DEFAULT_NUM_REFS = 1024;

    /**
     * Two-bit codes stored per instance field: a reference of addressSize bytes, or 1, 2 or 4 data
     * bytes; 8-byte fields are stored as two DATA4 codes, so every code fits in 2 bits.
     */
    private static final int FIELD_SIZE_TYPE_REF = 0;
    private static final int FIELD_SIZE_TYPE_DATA1 = 1;
    private static final int FIELD_SIZE_TYPE_DATA2 = 2;
    private static final int FIELD_SIZE_TYPE_DATA4 = 3;

    /**
     * For each heap class index, the position of its first code in fieldSizeTypes; class i owns
     * positions [begin(i), begin(i + 1)), and the entry after the last class, written at the first
     * instance dump, closes the range of that last class.
     */
    private int[] fieldSizeTypesBegin = new int[DEFAULT_NUM_REFS * 8];
    /**
     * Number of codes appended so far; it is also the begin value recorded for the next class.
     */
    private int numFieldSizeTypes;
    /**
     * Packed field codes, 16 two-bit codes per int with the lowest bits first; only the analyze
     * pass fills it, and the read pass decodes instance fields from it.
     */
    private int[] fieldSizeTypes = new int[DEFAULT_NUM_REFS * 2];

    public HProfReader(HeapImpl heap) {
        super(heap);
    }

    private HeapReaderUtil.LongArray allocAddressLongArray(int initialCapacity, int addressSize) {
        // The LongArray implementation is chosen by address size, so the same callers work for
        // 4-byte and 8-byte IDs.
        return addressSize == 4 ? new HeapReaderUtil.IntLongArrayImpl(initialCapacity) : new HeapReaderUtil.LongArrayImpl(initialCapacity);
    }

    /**
     * Returns <tt>true</tt> if the given array of bytes may be a Java class name string.
     * 
     * @param buffer the possible class name string
     * @param length the position in {@code buffer} where the string ends
     * @return <tt>true</tt> if the given array of bytes may be a Java class name string
     */
    private static boolean isPossibleClassNameString(byte[] buffer, int length) {
        // An empty string is rejected at once; length, not buffer.length, bounds the checks
        // because parse() passes its reused 64 KB buffer.
        if (length == 0) {
            // Illegal class name

            return false;
        }

        // Initial open brackets

        int start = 0;
        // Array descriptor: the '[' run is consumed, and a single character after it is taken as a
        // primitive element without checking which letter it is, so "[[I" (length 3, start 2)
        // passes; otherwise the element must be 'L'...';', and those two are stripped so
        // "[Ljava/lang/String;" is checked as "java/lang/String".
        if (buffer[start] == '[') {
            // [[[[[I (int)
            // [Ljava/util/HashMap$HashIterator; (HashMap$HashIterator)

            do {
                start++;
            } while (buffer[start] == '[');
            if (start + 1 == length) {
                // int

                return true;
            }
            if (buffer[start] != 'L' || buffer[length - 1] != ';') {
                return false;
            }

            // Reference

            ++start;
            --length;
        }

        // Consume segments

        boolean segmentStart = true;
        // Checks slash-separated segments: each must begin with a Java identifier start and go on
        // with identifier parts, so "java/util/HashMap$Entry" passes while "hello world" fails at
        // the space.
        for (int i = start; i < length; i++) {
            byte c = buffer[i];
            if (c == '/') { // Note: HProf uses '/' instead of '.'
                // A '/' at the start of a segment, as in a leading '/' or "a//b", ends the scan
                // with true without checking the remaining bytes.
                if (segmentStart) {
                    return true;
                }

                // Next segment

                segmentStart = true;
                continue;
            }

            // Bytes with the high bit set, negative as Java bytes, belong to modified UTF-8
            // multi-byte sequences and are accepted as they are, also at a segment start.
            if (c < 0) {
                // MUTF-8 multi-byte pattern, assume it is valid

            } else if (segmentStart) {
                if (!Character.isJavaIdentifierStart((char) c)) {
                    return false;
                }
            } else {
                // Allows a '-' only between 'e' and 'i', which no Java identifier rule would
                // otherwise permit, and the '+' of a hidden class name (LambdaForm$DMH+0x...).
                if (!Character.isJavaIdentifierPart((char) c) && c != '+' && !(c == '-' && i != 0 && buffer[i - 1] == 'e' && i + 1 < length && buffer[i + 1] == 'i')) {
                    return false;
                }

            }

            segmentStart = false;
        }
        // Reaching the end accepts the string, also when it ends with '/'; any plain identifier
        // such as a field or method name passes too, so the string table holds more than class
        // names.
        return true;
    }

    /**
     * Adds a string
     * 
     * @param address the string address
     * @param value the string value
     */
    private void addString(long address, String value) {
        // When full, stringAddresses is grown and strings is doubled by copying, for example from
        // 16384 to 32768 entries.
        if (numStrings == strings.length) {
            if (debugMemory) {
                System.err.println("Growing strings to " + (numStrings + numStrings));
            }

            stringAddresses.grow();
            String[] newStrings = new String[numStrings + numStrings];
            System.arraycopy(strings, 0, newStrings, 0, numStrings);
            strings = newStrings;
        }

        // Strings become searchable once parse() sorts stringIndices at the first LOAD_CLASS
        // record, after which no further UTF8 record is accepted.
        stringAddresses.set(numStrings, address);
        strings[numStrings] = value;
        ++numStrings;
    }

    private void updateFieldSizeTypesBegin(int classIndex) {
        // The array is doubled only when classIndex equals its length, so callers pass consecutive
        // class indices; 8192 classes grow it to 16384 entries.
        if (classIndex == fieldSizeTypesBegin.length) {
            if (debugMemory) {
                System.err.println("Growing field size types to " + (classIndex + classIndex));
            }

            fieldSizeTypesBegin = copyOf(fieldSizeTypesBegin, classIndex + classIndex);
        }
        fieldSizeTypesBegin[classIndex] = numFieldSizeTypes;
    }

    private void addFieldSizeType(int fieldSizeType) {
        assert (fieldSizeType & ~3) == 0;
        // Each int packs 16 two-bit codes: code number 17 goes to element 1 at bit 2. The OR
        // relies on the target bits still being zero, which holds because codes are only appended
        // and new array space starts zeroed.
        int elementIndex = numFieldSizeTypes / 16;
        int bitPosition = (numFieldSizeTypes & 15) << 1;
        ++numFieldSizeTypes;
        // Doubled when the next element lies just past the end; 2048 ints hold 32768 codes before
        // the first growth.
        if (elementIndex == fieldSizeTypes.length) {
            fieldSizeTypes = copyOf(fieldSizeTypes, elementIndex + elementIndex);
        }
        fieldSizeTypes[elementIndex] |= fieldSizeType << bitPosition;
    }
    public static int[] copyOf(int[] ar, int newsize) {
        // Returns the same array when the size is unchanged, otherwise a new array with the
        // overlapping prefix copied and any extra tail zeroed; a smaller size truncates.
        if (ar.length != newsize) {
            int result [] = new int[newsize];
            System.arraycopy(ar, 0, result, 0, Math.min(ar.length, newsize));
            return result;
        }
        return ar;
      }

    private int fieldSizeTypesBegin(int classIndex) {
        return fieldSizeTypesBegin[classIndex];
    }

    private int fieldSizeTypesEnd(int classIndex) {
        // The end of a class's codes is the begin of the next class index, which is why an entry
        // past the last class is written before any instance is decoded.
        return fieldSizeTypesBegin[classIndex + 1];
    }

    private int fieldSizeType(int fieldSizeTypeIndex) {
        // Reverses addFieldSizeType's packing: position 17 reads bits 2 and 3 of element 1.
        int elementIndex = fieldSizeTypeIndex / 16;
        int bitPosition = (fieldSizeTypeIndex & 15) << 1;
        return (fieldSizeTypes[elementIndex] >> bitPosition) & 3;
    }

    @Override
    public boolean analyze(InputStream in, long maxBytes) throws IOException {
        // Runs the collecting pass; this method returns false whenever parsing completes.
        parse(in, maxBytes, true);

        return false;
    }

    @Override
    public void read(InputStream in, long maxBytes) throws IOException {
        // Runs the decoding pass, which uses the field layouts, string tables and sorted class
        // indices left by an earlier analyze() on this reader, since parse() fills them only when
        // analyzing.
        parse(in, maxBytes, false);
    }

    /**
     * Input stream that tracks the number of bytes read
     */
    private class DebugInputStream extends InputStream {

        private final InputStream in;

        DebugInputStream(InputStream in) {
            this.in = in;
            // Resets the shared counter, so counting starts where the wrapper is created, right
            // before the header.
            numBytesRead = 0;
        }

        @Override
        public int read() throws IOException {
            // Only single-byte read is overridden; the bulk read and skip inherited from
            // InputStream are built on read(), so readBytes and skip() are counted too, byte by
            // byte.
            ++numBytesRead;
            return in.read();
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    private boolean checkNumBytesRead(long numBytes, long maxBytes) {
        // Called inside assert, so the check costs nothing with assertions off; returning true
        // means only the inner assertion can fail, and its message shows the sum against maxBytes.
        assert numBytesRead + numBytes <= maxBytes : numBytesRead + " + " + numBytes + " = " + (numBytesRead + numBytes) + " > " + maxBytes;
        return true;
    }

    /**
     * Parses the heap dump
     * 
     * @param in heap dump input
     * @param maxBytes the maximum number of bytes the heap dump contains
     * @param isAnalyze <tt>true</tt> if the bytes are only being analyzed, <tt>false</tt> if they are actually being read
     */
    void parse(InputStream in, long maxBytes, final boolean isAnalyze) throws IOException {

        // The wrapping assignment sits inside an assert, so the byte counter is installed only
        // when assertions are enabled; otherwise in stays the caller's stream.
        assert (in = new DebugInputStream(in)) != null;

        // File header

        if (!read(in, "JAVA PROFILE ")) {
            throw new IOException();
        }
        StringBuilder version = new StringBuilder(); // format version

        // The version text ends at a zero byte, which is consumed and not appended.
        for (int ch; ((ch = readU1(in)) != 0);) {
            version.append((char) ch);
        }
        // Object ID size from the header; every ID below is read with it, and any value other than
        // 4 or 8 stops parsing with that value as the message.
        final int addressSize = (int) readU4(in); // size of object references
        if (addressSize != 4 && addressSize != 8) {
            throw new IOException(Integer.toString(addressSize));
        }
        // Passed only to Date in debug output, which takes milliseconds.
        final long time = read8(in); // creation timestamp

        // Reused for every UTF8 record, whose text must fit in it.
        final byte[] stringBuffer = new byte[64 * 1024];

        if (debug) {
            System.err.println("analyze=" + isAnalyze + ", header=\"JAVA PROFILE " + version + "\", addressSize=" + addressSize + ", time=\"" + new Date(time) + "\" (0x"
                               + Long.toHexString(time) + ")");
        }

        // Both iterators are created once and reset per record; arrayRefs holds in after the
        // possible DebugInputStream wrapping, so array elements it reads are counted as well.
        LongArrayIteratorImpl refs = new LongArrayIteratorImpl(addressSize);
        ArrayRefsLongIteratorImpl arrayRefs = new ArrayRefsLongIteratorImpl(in, addressSize);

        // Lookup tables are allocated only on the analyze pass; the read pass uses the ones it
        // left.
        if (isAnalyze) {
            stringAddresses = allocAddressLongArray(DEFAULT_NUM_STRINGS, addressSize);
            strings = new String[DEFAULT_NUM_STRINGS];

            loadedClassAddresses = allocAddressLongArray(DEFAULT_NUM_STRINGS / 2, addressSize);
            loadedClassNameAddresses = allocAddressLongArray(DEFAULT_NUM_STRINGS / 2, addressSize);
        }

        state = STATE_UTF8;
        String className = null;
        // End of stream is accepted only here, between records; inside a record any short read
        // throws EOFException.
        for (int tag; ((tag = in.read()) != -1);) {
            // Every top-level record starts with a tag, a u4 time delta and a u4 payload length;
            // numBytes then counts down as the payload is consumed.
            long microTimeDelta = readU4(in);
            long numBytes = readU4(in);
            if (debug) {
                System.err.println("tag=0x" + Integer.toHexString(tag) + ", delta=0x" + Long.toHexString(microTimeDelta) + ", numBytes=0x" + Long.toHexString(numBytes));
            }
            assert checkNumBytesRead(numBytes, maxBytes);

            switch (tag) {
                case HPROF_UTF8: {
                    if (state != STATE_UTF8)
                        throw new IOException(Integer.toString(state));

                    long address = readAddress(in, addressSize);
                    // The payload is an ID followed by the text, so the text length is numBytes
                    // minus addressSize; with 8-byte IDs a 20-byte payload holds 12 bytes of text.
                    numBytes -= addressSize;

                    assert numBytes <= stringBuffer.length;
                    int length = (int) numBytes;
                    readBytes(in, stringBuffer, length);

                    // On analyze only class-name-like strings are stored and the rest are dropped;
                    // on read the bytes are read into the buffer and ignored.
                    if (isAnalyze) {
                        boolean possibleClassNameString = isPossibleClassNameString(stringBuffer, length);
                        if (possibleClassNameString) {
                            // Class name

                            // Note: HProf uses '/' instead of '.' in the class name

                            String s = new String(stringBuffer, 0, length, "UTF-8");
                            if (debug) {
                                System.err.println("\taddress=0x" + Long.toHexString(address) + ", strings[" + numStrings + "]=\"" + s + "\"");
                            }

                            addString(address, s);
                            continue;
                        }

                        // Field name, constant pool value, etc.

                        if (debug) {
                            System.err.println("\taddress=0x" + Long.toHexString(address) + ", value=\"" + new String(stringBuffer, 0, length, "UTF-8") + "\"");
                        }
                        continue;
                    }

                    // Skip string on read pass
                }
                    // break and continue lead to the same place in this loop, the next top-level
                    // record, since nothing follows the switch.
                    break;

                case HPROF_LOAD_CLASS: {
                    if (state != STATE_LOAD_CLASS) {
                        if (state != STATE_UTF8) {
                            throw new IOException(Integer.toString(state));
                        }

                        // The first LOAD_CLASS record closes the string phase: stringIndices is
                        // sorted by string ID once, and no UTF8 record is accepted afterwards, so
                        // the sorted order stays complete.
                        state = STATE_LOAD_CLASS;

                        stringIndices = new int[numStrings];
                        int[] tmpArray = new int[numStrings];
                        HeapReaderUtil.sortIndices(stringAddresses, stringIndices, tmpArray, numStrings);
                    }

                    // Payload: u4 serial, class object ID, u4 stack trace serial and name string
                    // ID; the serials are read only to keep the stream aligned.
                    long serNum = readU4(in);
                    long address = readAddress(in, addressSize);
                    long stackSerNum = readU4(in);
                    long nameAddress = readAddress(in, addressSize);
                    if (debug) {
                        System.err.println("\tser=0x" + Long.toHexString(serNum) + ", address=0x" + Long.toHexString(address) + ", stackser=0x" + Long.toHexString(stackSerNum)
                                           + ", nameAddress=0x" + Long.toHexString(nameAddress));
                    }

                    // This step only records the name address of the class

                    if (isAnalyze) {
                        assert serNum <= 0x7FFFFFFFL;
                        int classIndex = numLoadedClasses++;
                        // Both arrays grow together when the name array reaches its capacity,
                        // keeping a class ID and its name ID at the same position.
                        if (classIndex == loadedClassNameAddresses.size()) {
                            if (debugMemory) {
                                System.err.println("Growing classes to " + (numLoadedClasses + numLoadedClasses));
                            }
                            loadedClassAddresses.grow();
                            loadedClassNameAddresses.grow();
                        }
                        loadedClassAddresses.set(classIndex, address);

                        // The slot is expected to be unwritten, zero, since each record takes a
                        // new position.
                        assert loadedClassNameAddresses.get(classIndex) == 0;
                        loadedClassNameAddresses.set(classIndex, nameAddress);
                    }
                    continue;
                }

                case HPROF_CPU_SAMPLES:
                case HPROF_CONTROL_SETTINGS:
                case HPROF_END_THREAD:
                case HPROF_FRAME:
                case HPROF_START_THREAD:
                case HPROF_TRACE:
                case HPROF_HEAP_DUMP_END:
                    // These payloads are skipped by their length, so their layout does not matter
                    // here.
                    skip(in, numBytes);
                    continue; // Skip bytes

                case HPROF_HEAP_DUMP:
                case HPROF_HEAP_DUMP_SEGMENT:
                    // A later segment continues the dump where the previous one stopped.
                    if (state != STATE_HEAP_CLASS && state != STATE_HEAP_OBJECT) {
                        if (state != STATE_LOAD_CLASS) {
                            throw new IOException(Integer.toString(state));
                        }

                        // Leaving the LOAD_CLASS phase; loaded-class addresses are sorted so
                        // that class dumps can find their LOAD_CLASS record by address.
                        state = STATE_HEAP_CLASS;

                        // On the read pass the sorted indices from analyze are kept as they are.
                        if (isAnalyze) {
                            if (debugMemory) {
                                System.err.println("Sorting loaded class indices: " + numLoadedClasses);
                            }

                            loadedClassIndices = new int[numLoadedClasses];
                            int[] tmpArray = new int[numLoadedClasses];
                            HeapReaderUtil.sortIndices(loadedClassAddresses, loadedClassIndices, tmpArray, numLoadedClasses);
                        }
                    }

                    // Sub-records are read until the payload length is used up; each case
                    // subtracts exactly the bytes it consumed, so one wrong size would misalign
                    // every sub-record after it.
                    for (; numBytes > 0;) {
                        // Each sub-record starts with a one-byte subtag, taken out of the payload
                        // count here.
                        int subtag = readU1(in);
                        --numBytes;
                        assert checkNumBytesRead(numBytes, maxBytes);
                        if (debug) {
                            System.err.println("\tsubtag=0x" + Integer.toHexString(subtag));
                        }
                        switch (subtag) {
                            case HPROF_GC_CLASS_DUMP: { // 0x20
                                // Once an instance dump has switched state to HEAP_OBJECT, a class
                                // dump throws; the closing entry of fieldSizeTypesBegin and
                                // heap.initClasses() happen at that switch.
                                if (state != STATE_HEAP_CLASS)
                                    throw new IOException(Integer.toHexString(state));

                                long address = readAddress(in, addressSize);
                                long traceIndex = readU4(in);
                                long superAddress = readAddress(in, addressSize);
                                long loaderAddress = readAddress(in, addressSize);
                                long signersAddress = readAddress(in, addressSize);
                                long pdAddress = readAddress(in, addressSize);
                                long reserved1 = readAddress(in, addressSize);
                                long reserved2 = readAddress(in, addressSize);
                                long size = readU4(in); // instance size
                                // Seven IDs (class, super, loader, signers, protection domain, two
                                // reserved) and two u4 values; with 8-byte IDs that is 8 + 4 + 48
                                // + 4 = 64 bytes.
                                numBytes -= addressSize + 4 + addressSize * 6 + 4;

                                if (debug) {
                                    System.err.println("\t\t" + numParsedClasses + (isAnalyze ? (":" + heap.classesSize()) : "") + ": address=0x" + Long.toHexString(address) + ", trace="
                                                       + traceIndex + ", super=0x" + Long.toHexString(superAddress) + ", loader=0x" + Long.toHexString(loaderAddress) + ", signers=0x"
                                                       + Long.toHexString(signersAddress) + ", pd=0x" + Long.toHexString(pdAddress) + ", reserved1=0x" + Long.toHexString(reserved1)
                                                       + ", reserved2=0x" + Long.toHexString(reserved2) + ", size=0x" + Long.toHexString(size));
                                }

                                // The class name is only looked up on the analysis pass

                                if (isAnalyze) {
                                    if (debugLoadClass) {
                                        // With debugLoadClass set, the position found for the
                                        // class must equal numAnalyzedClasses + 1, else parsing
                                        // stops with both numbers as the message.
                                        int classIndex = HeapReaderUtil.binarySearch(loadedClassAddresses, numLoadedClasses, loadedClassIndices, address);
                                        System.err.println("\t\tloadedClassIndex=0x" + Long.toHexString(classIndex + 1));
                                        if (classIndex != numAnalyzedClasses + 1) {
                                            throw new IOException(classIndex + " != " + (numAnalyzedClasses + 1));
                                        }
                                    }

                                    // Class names are matched by class address: a HotSpot dump
                                    // repeats LOAD_CLASS records and orders them unlike the class
                                    // dumps.
                                    int loadedClassIndex = HeapReaderUtil.binarySearch(loadedClassAddresses, numLoadedClasses, loadedClassIndices, address);
                                    // Two lookups chain here: class ID to its LOAD_CLASS position,
                                    // then that record's name ID to a stored string.
                                    long nameAddress = loadedClassNameAddresses.get(loadedClassIndex);
                                    if (debug) {
                                        System.err.println("\t\tname=0x" + Long.toHexString(nameAddress));
                                    }

                                    int stringIndex = HeapReaderUtil.binarySearch(stringAddresses, numStrings, stringIndices, nameAddress);
                                    // className keeps this value until the next analyzed class
                                    // dump and is passed to addAnalysisClass below.
                                    className = strings[stringIndex];
                                    if (debug) {
                                        System.err.println("\t\tname=\"" + className + "\"");
                                    }
                                }

                                // refs collects this class's outgoing references from the constant
                                // pool, the statics and the loader before they are handed to the
                                // heap.
                                refs.init();
                                int constantPoolSize = readU2(in);
                                numBytes -= 2;
                                if (debug) {
                                    System.err.println("\t\tconstantPoolSize=" + constantPoolSize);
                                }
                                // Each constant pool entry is a u2 index, a u1 type and a value
                                // whose width follows from the type; only non-zero object IDs are
                                // kept as references.
                                for (int i = 0; i < constantPoolSize; ++i) {
                                    int index = readU2(in);
                                    int type = readU1(in);
                                    numBytes -= 3;
                                    assert checkNumBytesRead(numBytes, maxBytes);
                                    if (debugVerbose) {
                                        System.err.println("\t\t\t" + (i) + ": index=0x" + Integer.toHexString(index) + ", type=" + type);
                                    }

                                    long value;
                                    switch (type) {
                                        case HPROF_OBJECT_X0:
                                        case HPROF_ARRAY_OBJECT:
                                        case HPROF_NORMAL_OBJECT:
                                        case HPROF_OBJECT_X3:
                                            value = readAddress(in, addressSize);
                                            numBytes -= addressSize;
                                            if (value != 0)
                                                refs.addRef(value);
                                            break;

                                        case HPROF_BOOLEAN:
                                        case HPROF_BYTE:
                                            value = readU1(in);
                                            --numBytes;
                                            break;

                                        case HPROF_CHAR:
                                        case HPROF_SHORT:
                                            value = readU2(in);
                                            numBytes -= 2;
                                            break;

                                        case HPROF_FLOAT:
                                        case HPROF_INT:
                                            value = readU4(in);
                                            numBytes -= 4;
                                            break;

                                        case HPROF_DOUBLE:
                                        case HPROF_LONG:
                                            value = read8(in);
                                            numBytes -= 8;
                                            break;

                                        default:
                                            throw new IOException(Integer.toString(type));
                                    }
                                    if (debug) {
                                        if (debugVerbose) {
                                            System.err.println("\t\t\t\t0x" + Long.toHexString(value));
                                        } else if (value != 0) {
                                            System.err.println("\t\t\t" + i + ": 0x" + Long.toHexString(value));
                                        }
                                    }
                                }
                                // After this reversal the constant-pool refs are in reverse record
                                // order; the loader step below gives the net order.
                                refs.reverseTrailingRefs(refs.numRefs);

                                // Static fields

                                int numStatics = readU2(in);
                                numBytes -= 2;
                                if (debug) {
                                    System.err.println("\t\tnumStatics=" + numStatics);
                                }
                                int numStaticRefs = 0;
                                // Static entries are a name ID, a type byte and a value; non-zero
                                // object values are counted in numStaticRefs so that only they are
                                // reversed afterwards.
                                for (int i = 0; i < numStatics; ++i) {
                                    long nameAddress = readAddress(in, addressSize); // String
                                    int type = readU1(in);
                                    numBytes -= addressSize + 1;
                                    assert checkNumBytesRead(numBytes, maxBytes);
                                    if (debugVerbose) {
                                        System.err.println("\t\t\t" + i + ": name=0x" + Long.toHexString(nameAddress) + ", type=" + type);
                                    }

                                    long value;
                                    switch (type) {
                                        case HPROF_OBJECT_X0:
                                        case HPROF_ARRAY_OBJECT:
                                        case HPROF_NORMAL_OBJECT:
                                        case HPROF_OBJECT_X3:
                                            value = readAddress(in, addressSize);
                                            numBytes -= addressSize;
                                            if (value != 0) {
                                                refs.addRef(value);
                                                ++numStaticRefs;
                                            }
                                            break;

                                        case HPROF_BOOLEAN:
                                        case HPROF_BYTE:
                                            value = readU1(in);
                                            --numBytes;
                                            break;

                                        case HPROF_CHAR:
                                        case HPROF_SHORT:
                                            value = readU2(in);
                                            numBytes -= 2;
                                            break;

                                        case HPROF_FLOAT:
                                        case HPROF_INT:
                                            value = readU4(in);
                                            numBytes -= 4;
                                            break;

                                        case HPROF_DOUBLE:
                                        case HPROF_LONG:
                                            value = read8(in);
                                            numBytes -= 8;
                                            break;

                                        default:
                                            throw new IOException(Integer.toString(type));
                                    }
                                    if (debug) {
                                        if (debugVerbose) {
                                            System.err.println("\t\t\t\t0x" + Long.toHexString(value));
                                        } else if (value != 0) {
                                            System.err.println("\t\t\t" + i + ": 0x" + Long.toHexString(value));
                                        }
                                    }
                                }
                                // Reverses only the statics just added, leaving the constant-pool
                                // refs in place.
                                refs.reverseTrailingRefs(numStaticRefs);

                                // Add loader ref

                                refs.addRef(loaderAddress);
                                // The loader ID is added without a zero check, then the whole list
                                // is reversed. With pool refs c1, c2 and statics s1, s2 the list
                                // goes c2 c1, then c2 c1 s2 s1, then c2 c1 s2 s1 L, and finally L
                                // s1 s2 c1 c2: loader first, then statics and pool refs each in
                                // record order.
                                refs.reverseTrailingRefs(refs.numRefs);

                                // Instance field sizes

                                int classIndex = heap.classesSize();
                                // classIndex is the heap's class count taken before adding this
                                // class, the same index updateFieldSizeTypesBegin uses for its
                                // field codes. Analyze passes the name; read passes the instance
                                // size, which the assert requires to fit in an int.
                                if (isAnalyze) {
                                    heap.addAnalysisClass(address, superAddress, className, refs);
                                } else {
                                    assert size <= 0x7FFFFFFFL;
                                    heap.addClass(address, superAddress, (int) size, 0, refs);
                                }

                                int numFields = readU2(in);
                                numBytes -= 2;
                                if (debug) {
                                    System.err.println("\t\tnumFields=" + numFields + ", begin=" + numFieldSizeTypes);
                                }

                                // Field descriptors are decoded when analyzing, to build the
                                // layout, or when debugging, to print them; otherwise all
                                // numFields entries of addressSize + 1 bytes are skipped in one
                                // call, for example 10 fields with 8-byte IDs are 90 bytes.
                                if (isAnalyze || debug) { // Records the field size types of the class when analyzing
                                    if (isAnalyze) {
                                        // The begin entry is written even for a class with no
                                        // fields, so fieldSizeTypesEnd of the class before it
                                        // finds the right end.
                                        updateFieldSizeTypesBegin(classIndex);
                                        ++numAnalyzedClasses;
                                    }
                                    // In a debug read pass the descriptors are only printed, and
                                    // numBytes is still reduced per field.
                                    for (int i = 0; i < numFields; ++i) {
                                        long nameAddress = readAddress(in, addressSize); // String
                                        int type = readU1(in);
                                        numBytes -= addressSize + 1;
                                        assert checkNumBytesRead(numBytes, maxBytes);
                                        if (debugVerbose) {
                                            System.err.println("\t\t\t" + i + ": name=0x" + Long.toHexString(nameAddress) + ", type=" + type);
                                        }

                                        if (isAnalyze) {
                                            switch (type) {
                                                case HPROF_OBJECT_X0:
                                                case HPROF_ARRAY_OBJECT:
                                                case HPROF_NORMAL_OBJECT:
                                                case HPROF_OBJECT_X3:
                                                    addFieldSizeType(FIELD_SIZE_TYPE_REF);
                                                    break;

                                                case HPROF_BOOLEAN:
                                                case HPROF_BYTE:
                                                    addFieldSizeType(FIELD_SIZE_TYPE_DATA1);
                                                    break;

                                                case HPROF_CHAR:
                                                case HPROF_SHORT:
                                                    addFieldSizeType(FIELD_SIZE_TYPE_DATA2);
                                                    break;

                                                case HPROF_FLOAT:
                                                case HPROF_INT:
                                                    addFieldSizeType(FIELD_SIZE_TYPE_DATA4);
                                                    break;

                                                case HPROF_DOUBLE:
                                                case HPROF_LONG:
                                                    // An 8-byte field becomes two 4-byte codes, so
                                                    // instance decoding reads it as two u4 values while
                                                    // the byte total stays 8.
                                                    addFieldSizeType(FIELD_SIZE_TYPE_DATA4);
                                                    addFieldSizeType(FIELD_SIZE_TYPE_DATA4);
                                                    break;

                                                default:
                                                    throw new IOException(Integer.toString(type));
                                            }
                                        }
                                    }
                                } else {
                                    long numFieldBytes = numFields * (addressSize + 1);
                                    skip(in, numFieldBytes);
                                    numBytes -= numFieldBytes;
                                }

                                ++numParsedClasses;
                            }
                                break;

                            // Root sub-records are read only to keep the stream aligned and for
                            // debug output; no root is passed to the heap here.
                            case HPROF_GC_ROOT_JAVA_FRAME: // 0x03
                            case HPROF_GC_ROOT_JNI_LOCAL: { // 0x02
                                long address = readAddress(in, addressSize);
                                long threadIndex = readU4(in);
                                long frameIndex = readU4(in);
                                numBytes -= addressSize + 4 + 4;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", thread=" + threadIndex + ", frame=" + frameIndex);
                                }
                            }
                                break;

                            case HPROF_GC_ROOT_NATIVE_STACK: // 0x04
                            case HPROF_GC_ROOT_THREAD_BLOCK: { // 0x06
                                long address = readAddress(in, addressSize);
                                long threadIndex = readU4(in);
                                numBytes -= addressSize + 4;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", thread=" + threadIndex);
                                }
                            }
                                break;

                            case HPROF_GC_ROOT_STICKY_CLASS: // 0x05
                            case HPROF_GC_ROOT_MONITOR_USED: // 0x07
                            case HPROF_GC_ROOT_UNKNOWN: { // 0xFF
                                long address = readAddress(in, addressSize);
                                numBytes -= addressSize;
                                if (debug) {
                                    System.err.println("\t\t0x" + Long.toHexString(address));
                                }
                            }
                                break;

                            case HPROF_GC_ROOT_THREAD_OBJ: { // 0x08
                                long address = readAddress(in, addressSize);
                                long index = readU4(in);
                                long stackIndex = readU4(in);
                                numBytes -= addressSize + 4 + 4;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", index=" + index + ", stack=" + stackIndex);
                                }
                            }
                                break;

                            case HPROF_GC_ROOT_JNI_GLOBAL: { // 0x01
                                long address = readAddress(in, addressSize);
                                long ref = readAddress(in, addressSize);
                                // A JNI global root carries two IDs, the object and the global
                                // reference.
                                numBytes -= addressSize + addressSize;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", ref=0x" + Long.toHexString(ref));
                                }
                            }
                                break;

                            case HPROF_GC_INSTANCE_DUMP: { // 0x21
                                // The first instance dump ends the class phase. On analyze it
                                // writes the begin entry past the last class, which serves as that
                                // class's end, then calls heap.initClasses() now that every class
                                // dump has been seen.
                                if (state != STATE_HEAP_OBJECT) {
                                    if (state != STATE_HEAP_CLASS) {
                                        throw new IOException(Integer.toString(state));
                                    }

                                    state = STATE_HEAP_OBJECT;

                                    if (isAnalyze) {
                                        updateFieldSizeTypesBegin(heap.classesSize());

                                        heap.initClasses();

                                        if (debugVerbose) {
                                            for (int i = 0; i < heap.classesSize(); ++i) {
                                                System.err.println(i + ": 0x" + Long.toHexString(heap.classAddress(i)) + ", fstb=" + fieldSizeTypesBegin[i]);
                                            }
                                        }
                                    }
                                }

                                // Payload: object ID, u4 stack serial, class ID and u4 byte count,
                                // then the field bytes, which the loop below reads for the class
                                // and then for each superclass.
                                long address = readAddress(in, addressSize);
                                long stackIndex = readU4(in);
                                long classAddress = readAddress(in, addressSize);
                                long numInstanceBytes = readU4(in);
                                numBytes -= addressSize + 4 + addressSize + 4;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", stack=" + stackIndex + ", class=0x" + Long.toHexString(classAddress) + ", size=0x"
                                                       + Long.toHexString(numInstanceBytes));
                                }

                                // Fields are decoded from the layout codes, not from
                                // numInstanceBytes, so the layouts must match the bytes exactly,
                                // which the assert at the end of the walk checks.
                                int classIndex = heap.classIndex(classAddress);
                                int fieldSizeTypeBytes = 0;
                                refs.init();

                                // Loop over class chain
                                for (;;) {
                                    // Walks from the object's class up through classSuper, reading
                                    // each class's own fields in turn; for B extends A extends
                                    // Object, B's fields come first, then A's, then Object's.
                                    int fieldSizeTypesBegin = fieldSizeTypesBegin(classIndex);
                                    int fieldSizeTypesEnd = fieldSizeTypesEnd(classIndex);
                                    assert fieldSizeTypesEnd >= fieldSizeTypesBegin;

                                    if (debugVerbose) {
                                        System.err.println("\t\tclass " + classIndex + " 0x" + Long.toHexString(heap.classAddress(classIndex)) + " \"" + heap.className(classIndex) + "\""
                                                           + " [" + fieldSizeTypesBegin + ", " + fieldSizeTypesEnd + ")");
                                    }

                                    // Read the fields declared by this class, collecting the non-null references

                                    for (int i = fieldSizeTypesBegin; i < fieldSizeTypesEnd; ++i) {
                                        int fieldSizeType = fieldSizeType(i);
                                        int saveFieldSizeTypeBytes = fieldSizeTypeBytes;
                                        long value;
                                        switch (fieldSizeType) {
                                            case FIELD_SIZE_TYPE_REF:
                                                value = readAddress(in, addressSize);
                                                fieldSizeTypeBytes += addressSize;
                                                if (value != 0) {
                                                    if (debug && !debugVerbose) {
                                                        System.err.println("\t\t\t" + Long.toHexString(fieldSizeTypeBytes) + ": 0x" + Long.toHexString(value));
                                                    }
                                                    refs.addRef(value);
                                                }
                                                break;

                                            case FIELD_SIZE_TYPE_DATA1:
                                                value = readU1(in);
                                                ++fieldSizeTypeBytes;
                                                break;

                                            case FIELD_SIZE_TYPE_DATA2:
                                                value = readU2(in);
                                                fieldSizeTypeBytes += 2;
                                                break;

                                            case FIELD_SIZE_TYPE_DATA4:
                                                value = readU4(in);
                                                fieldSizeTypeBytes += 4;
                                                break;

                                            default:
                                                throw new IOException(Integer.toString(fieldSizeType));
                                        }
                                        if (debugVerbose) {
                                            System.err.println("\t\t\t" + Long.toHexString(fieldSizeTypeBytes - saveFieldSizeTypeBytes) + ": " + FIELD_SIZE_TYPE_LABELS[fieldSizeType] + "=0x"
                                                               + Long.toHexString(value));
                                        }
                                    }

                                    // Break out of the loop if the class hierarchy has been traversed up to and including java.lang.Object

                                    if (classIndex == heap.objectClassIndex) {
                                        // Reaching the heap's Object class ends the walk; the sum
                                        // of the field widths read must equal the record's byte
                                        // count.
                                        assert numInstanceBytes == fieldSizeTypeBytes;
                                        // Refs were read subclass first, so reversing puts
                                        // superclass fields first: with B's ref b1 and A's ref a1
                                        // the heap receives a1, b1.
                                        refs.reverseTrailingRefs(refs.numRefs);
                                        if (isAnalyze) {
                                            heap.addAnalysisObject(address, false, refs);
                                        } else {
                                            heap.addObject(address, classAddress, false, 0, refs);
                                        }
                                        break;
                                    }
                                    // Moves to the superclass index for the next round of fields.
                                    classIndex = heap.classSuper(classIndex);
                                }

                                // Subtracted once after the walk, since the field reads above are
                                // summed in fieldSizeTypeBytes and not taken from numBytes.
                                numBytes -= numInstanceBytes;
                                break;
                            }

                            case HPROF_GC_OBJ_ARRAY_DUMP: { // 0x22
                                long address = readAddress(in, addressSize);
                                long stackIndex = readU4(in);
                                // Payload: ID, u4 stack serial, u4 element count, array class ID,
                                // then that many element IDs.
                                long size = readU4(in); // Number of elements in the array
                                assert size <= 0x7FFFFFFFL;
                                int length = (int) size;
                                long classAddress = readAddress(in, addressSize);
                                numBytes -= addressSize + 4 + 4 + addressSize;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", stack=" + stackIndex + ", size=0x" + Long.toHexString(length) + ", class=0x"
                                                       + Long.toHexString(classAddress));
                                }

                                // Element IDs are not read here: arrayRefs reads them from the
                                // stream while the heap iterates, so the heap must run hasNext
                                // until it returns false, or the remaining elements stay unread
                                // and the next sub-record is misread.
                                arrayRefs.init(length);
                                if (isAnalyze) {
                                    heap.addAnalysisObject(address, true, arrayRefs);
                                } else {
                                    heap.addObject(address, classAddress, true, 0, arrayRefs);
                                    heap.addArrayLength(length);
                                }
                                // Accounts for the elements consumed through arrayRefs; 100
                                // elements with 4-byte IDs are 400 bytes.
                                numBytes -= size * addressSize;
                                break;
                            }

                            case HPROF_GC_PRIM_ARRAY_DUMP: { // 0x23
                                long address = readAddress(in, addressSize);
                                long stackIndex = readU4(in);
                                long size = readU4(in); // Number of elements in the array
                                assert size <= 0x7FFFFFFFL;
                                int length = (int) size;
                                int type = readU1(in);
                                numBytes -= addressSize + 4 + 4 + 1;
                                if (debug) {
                                    System.err.println("\t\taddress=0x" + Long.toHexString(address) + ", stack=" + stackIndex + ", size=0x" + Long.toHexString(size) + ", type=" + type);
                                }

                                // Primitive arrays carry no references, so null is passed instead
                                // of an iterator.
                                if (isAnalyze) {
                                    heap.addAnalysisObject(address, true, null);

                                } else {
                                    // The array class comes from the element type: type 10 (int)
                                    // gives heap class index 6, whose address is looked up.
                                    long classAddress = heap.address(TYPE_ARRAY_CLASS_OBJECTS[type]);
                                    heap.addObject(address, classAddress, true, 0, null);
                                    heap.addArrayLength(length);
                                }

                                // Element bytes are skipped on both passes; 100 elements of type
                                // 10 (int) take 100 * TYPE_SIZES[10] = 400 bytes.
                                long numArrayBytes = size * TYPE_SIZES[type];
                                skip(in, numArrayBytes);
                                numBytes -= numArrayBytes;
                                break;
                            }

                            default: {
                                // An unknown sub-record stops parsing, since its length cannot be
                                // known and the rest of the payload could not be aligned.
                                throw new IOException("unrecognized heap dump subtag: 0x" + Integer.toHexString(subtag));
                            }
                        }
                    }
                    break;

                default:
                    throw new IOException("unrecognized tag: 0x" + Integer.toHexString(tag));
            }
        }
    }

    /**
     * Reusable buffer of one record's references, filled by addRef and then read by the heap
     * through hasNext and next; init() must be called before each record, as it only resets the
     * counters and keeps the storage.
     */
    private class LongArrayIteratorImpl implements HeapImpl.LongIterator {

        final HeapReaderUtil.LongArray refs;
        /**
         * Count of valid refs; parse() reads it directly to reverse all of them.
         */
        int numRefs;
        private int pos;

        /**
         * Storage is chosen by address size and starts at DEFAULT_NUM_REFS entries.
         */
        LongArrayIteratorImpl(int addressSize) {
            this.refs = allocAddressLongArray(DEFAULT_NUM_REFS, addressSize);
        }

        void init() {
            numRefs = 0;
            pos = 0;
        }

        void addRef(long ref) {
            // Grows the storage when the count reaches its size, so the buffer only gets larger
            // over the parse.
            if (numRefs == refs.size()) {
                if (debugMemory) {
                    System.err.println("Growing refs to " + (numRefs + numRefs));
                }

                refs.grow();
            }
            refs.set(numRefs++, ref);
        }

        void reverseTrailingRefs(int num) {
            // Reverses the last num entries in place by swapping from both ends: with a b c d e
            // and num 3 the result is a b e d c; num 0 or 1 changes nothing.
            for (int i = numRefs - num, j = numRefs - 1; i < j; ++i, --j) {
                long v = refs.get(i);
                refs.set(i, refs.get(j));
                refs.set(j, v);
            }
        }

        @Override

        public boolean hasNext() {
            // Iteration covers positions 0 to numRefs - 1; next does no bounds check, so it relies
            // on hasNext being called first.
            if (pos < numRefs) {
                return true;
            }
            return false;
        }

        @Override

        public long next() {
            return refs.get(pos++);
        }
    }

    /**
     * Streams the element IDs of one object array from the shared input while the heap iterates,
     * skipping zero IDs, so no element array is built.
     */
    private static class ArrayRefsLongIteratorImpl implements HeapImpl.LongIterator {

        private final InputStream in;
        private final int addressSize;
        /**
         * pos counts elements consumed, size is the array length, and value holds the last
         * non-zero ID for next().
         */
        private int pos;
        private int size;
        private long value;

        ArrayRefsLongIteratorImpl(InputStream in, int addressSize) {
            // Holds the same stream parse() reads, so element reads advance the shared position.
            this.in = in;
            this.addressSize = addressSize;
        }

        /**
         * Must be called for each array with its element count, after the array header has been
         * read.
         */
        void init(int size) {
            pos = 0;
            this.size = size;
        }

        @Override

        public boolean hasNext() {
            // hasNext consumes elements until it finds a non-zero ID or the array ends, and next()
            // returns that stored ID, so two hasNext calls in a row skip an element. With elements
            // 0, A, 0: the first call reads 0 and A and returns true, next gives A, and the second
            // call reads the last 0 and returns false.
            for (;;) {
                if (pos >= size) {
                    break;
                }
                ++pos;

                // Note: "hasNext" and "next" don't declare "IOException", so an I/O error is
                //  wrapped in an unchecked exception

                try {
                    value = readAddress(in, addressSize);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                if (value != 0) {
                    return true;
                }
            }
            return false;
        }

        @Override

        public long next() {
            // Returns the ID found by the last hasNext call without reading anything.
            return value;
        }
    }
}
