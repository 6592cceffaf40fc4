/*
 * Parses a line-oriented text heap dump in an analysis pass or a full read pass. The header line
 * must start with "//" and decides whether references are 4 or 8 bytes. Each record line is
 * "0x<address> [<size>] <description>", optionally followed by one tab-indented line of references
 * that the heap reads lazily through LongIteratorImpl on the same buffered stream. Parsing stops
 * at a line starting with '/' or at end of stream.
 */
package com.ibm.ws.heapdump;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Reads IBM text HeapDump files
 */
class TextHeapDumpReader extends HeapReader {
    /**
     * Read to the end of the current line
     *
     * @param sb a StringBuilder used to build the line
     */
    private static void readLine(InputStream in, StringBuilder sb) throws IOException {
        sb.setLength(0);
        while (true) {
            int ch = in.read();
            // The newline is consumed but not stored.
            if (ch == '\n')
                return;
            if (ch < ' ') {
                if (ch == -1)
                    throw new EOFException();
                // Carriage returns are dropped; other control characters are kept in the line.
                if (ch == '\r')
                    continue;
            }
            sb.append((char)ch);
        }
    }

    /**
     * Size of a reference in bytes
     */
    private int referenceSize = 4;

    /**
    * Constructor
    */
    public TextHeapDumpReader(HeapImpl heap) {
        super(heap);
    }

    /**
     * @return true if <code>sb</code> starts with <code>s</code>
     */
    private static boolean startsWith(StringBuilder sb, String s) {
        // A builder shorter than the prefix can never match, so the length check comes before the
        // character loop.
        if (sb.length() < s.length())
            return false;
        for (int i = 0; i < s.length(); i++)
            if (sb.charAt(i) != s.charAt(i))
                return false;
        return true;
    }

    /**
     * @return true if <code>sb</code> contains <code>ch</code>
     */
    private static boolean contains(StringBuilder sb, char ch) {
        for (int i = 0; i < sb.length(); i++)
            if (sb.charAt(i) == ch)
                return true;
        return false;
    }

    /**
     * The size in the file includes the object header and any padding.
     */
    private int getArrayLength(long size, long typeSize) {
        // The header is rounded up to a multiple of 8: with 8-byte references, (8 + 8 + 4 + 7) &
        // ~7 = 24, so a long array of size 40 gives (40 - 24) / 8 = 2. With 4-byte references the
        // header is 16.
        size -= ((referenceSize + referenceSize + 4 + 7) & ~7);
        return (int)(size / typeSize);
    }

    private void parse(InputStream in, boolean analyze) throws IOException {
        in = new BufferedInputStream(in);

        // Both '/' characters of the header are consumed here; readLine then takes the rest of the
        // header.
        if (in.read() != '/' || in.read() != '/')
            throw new IOException("expected heapdump header");

        // A "64" token in the header line means 8-byte references
        StringBuilder sb = new StringBuilder();
        readLine(in, sb);
        // Splits on spaces, hyphens and commas, so a token such as "64-bit" yields "64" and
        // switches to 8-byte references.
        StringTokenizer st = new StringTokenizer(sb.toString(), " -,");
        while (st.hasMoreTokens())
            if (st.nextToken().equals("64")) {
                referenceSize = 8;
                break;
            }

        LongIteratorImpl iter = new LongIteratorImpl(in);

        int ch = in.read();
        // A '/' at the start of a line ends the dump; end of stream ends it quietly as well.
        while (ch != '/' && ch != -1) {
            int length;
            long classAddress;

            // These asserts run only when assertions are enabled; otherwise each character is
            // consumed unchecked.
            assert ch == '0';
            ch = in.read();
            assert ch == 'x';
            long address = HeapReaderUtil.readAddress(in, -1);
            ch = in.read();
            assert ch == '[';
            long size = HeapReaderUtil.readLong(in, ']');
            ch = in.read();
            assert ch == ' ';
            readLine(in, sb);
            // Peeks at the next line: a tab means a reference line follows for the heap to read
            // through iter, and the tab is already consumed.
            ch = in.read();
            LongIteratorImpl refs = (ch == '\t') ? iter : null;
            if (startsWith(sb, "class ") || startsWith(sb, "CLS ")) {
                if (analyze)
                    heap.addAnalysisClass(address, 0L, sb.substring((sb.charAt(0) == 'C') ? 4 : 6), refs);
                else
                    heap.addClass(address, heap.objectClassAddress, 0, 0, refs);
            }
            else {
                if (analyze) {
                    // Anything with '[' or the "array of " prefix is flagged as an array; nothing
                    // else is recorded in this pass.
                    boolean array = contains(sb, '[') || startsWith(sb, "array of ");
                    heap.addAnalysisObject(address, array, refs);
                }
                else {
                    if (startsWith(sb, "OBJ ")) {
                        int start = 4;
                        // Counts leading '[' characters; start moves past 4 only for arrays. For
                        // example "OBJ [Ljava/lang/String;" gives start 5, type 'L' and class name
                        // "java/lang/String".
                        while (sb.charAt(start) == '[')
                            start++;
                        boolean array = (start != 4);
                        if (array) {
                            char type = sb.charAt(start);
                            if (type == 'B') {
                                classAddress = heap.address(4);
                                length = getArrayLength(size, 1L);
                            }
                            else if (type == 'C') {
                                classAddress = heap.address(1);
                                length = getArrayLength(size, 2L);
                            }
                            else if (type == 'D') {
                                classAddress = heap.address(3);
                                length = getArrayLength(size, 8L);
                            }
                            else if (type == 'F') {
                                classAddress = heap.address(2);
                                length = getArrayLength(size, 4L);
                            }
                            else if (type == 'I') {
                                classAddress = heap.address(6);
                                length = getArrayLength(size, 4L);
                            }
                            else if (type == 'J') {
                                classAddress = heap.address(7);
                                length = getArrayLength(size, 8L);
                            }
                            else if (type == 'L') {
                                classAddress = heap.classAddress(sb.substring(start + 1, sb.length() - 1));
                                length = getArrayLength(size, referenceSize);
                            }
                            else if (type == 'S') {
                                classAddress = heap.address(5);
                                length = getArrayLength(size, 2L);
                            }
                            else if (type == 'Z') {
                                classAddress = heap.address(0);
                                length = getArrayLength(size, 1L);
                            }
                            else
                                throw new Error(sb.toString());
                        }
                        else {
                            classAddress = heap.classAddress(sb.substring(4));
                            // A length of -1 marks a non-array object; it also decides the array
                            // flag and whether addArrayLength is called below.
                            length = -1;
                        }
                    }
                    else {
                        // This branch handles descriptions written as "array of X" or as "int[]"
                        // and similar, not as descriptors.
                        boolean array = startsWith(sb, "array of ");
                        if (array) {
                            String className = sb.substring("array of ".length());
                            classAddress = heap.classAddress(className);
                            length = getArrayLength(size, referenceSize);
                        }
                        else {
                            String className = sb.toString();
                            if (className.equals("bool[]")) {
                                classAddress = heap.address(0);
                                length = getArrayLength(size, 1L);
                            }
                            else if (className.equals("char[]")) {
                                classAddress = heap.address(1);
                                length = getArrayLength(size, 2L);
                            }
                            else if (className.equals("float[]")) {
                                classAddress = heap.address(2);
                                length = getArrayLength(size, 4L);
                            }
                            else if (className.equals("double[]")) {
                                classAddress = heap.address(3);
                                length = getArrayLength(size, 8L);
                            }
                            else if (className.equals("byte[]")) {
                                classAddress = heap.address(4);
                                length = getArrayLength(size, 1L);
                            }
                            else if (className.equals("short[]")) {
                                classAddress = heap.address(5);
                                length = getArrayLength(size, 2L);
                            }
                            else if (className.equals("int[]")) {
                                classAddress = heap.address(6);
                                length = getArrayLength(size, 4L);
                            }
                            else if (className.equals("long[]")) {
                                classAddress = heap.address(7);
                                length = getArrayLength(size, 8L);
                            }
                            else {
                                // Any other name is treated as a plain, non-array class.
                                classAddress = heap.classAddress(className);
                                length = -1;
                            }
                        }
                    }
                    heap.addObject(address, classAddress, (length != -1), 0, refs);
                    if (length != -1)
                        heap.addArrayLength(length);
                }
            }
            // When references were read, the iterator has consumed the line end, so the next
            // record's first character is read here.
            if (refs == iter)
                ch = in.read();
        }
    }

    @Override
    public boolean analyze(InputStream in, long size) throws IOException {
        // Analysis mode; which pass runs depends only on the boolean passed to parse.
        parse(in, true);
        return false;
    }

    @Override
    public void read(InputStream in, long size) throws IOException {
        // Full read mode, which fills in class addresses and array lengths.
        parse(in, false);
    }

    /**
     * Iterator for addresses in an IBM text HeapDump file
     */
    private static class LongIteratorImpl implements HeapImpl.LongIterator {
        private InputStream in;

        LongIteratorImpl(InputStream in) {
            this.in = in;
        }

        public boolean hasNext() {
            try {
                // A line end (with an optional carriage return first) ends the list. Otherwise the
                // '0' of the next "0x" is consumed, so each true result must be followed by
                // exactly one next call.
                int ch = in.read();
                if (ch == '\r')
                    ch = in.read();
                if (ch == '\n')
                    return false;
                assert ch == '0';
                return true;
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        public long next() {
            try {
                int ch = in.read();
                // Expects the 'x' left after hasNext consumed the '0'.
                if (ch != 'x')
                    throw new IOException("expected address");
                return HeapReaderUtil.readAddress(in, -1);
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
