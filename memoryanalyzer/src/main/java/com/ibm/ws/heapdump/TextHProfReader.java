/*
 * Parses a line-oriented text heap dump in two passes that share one parse loop. The analysis pass
 * (analyze true) records objects with only their array flag, and classes with their names. The
 * read pass records each object's class address, array lengths and superclasses. Each record
 * starts with a tag letter. Reference lines begin with a tab and are read lazily by the heap
 * through LongIteratorImpl on the same stream. After the heap call, parse takes the next tag from
 * iter.getNext(), which is the character the last hasNext call read.
 */
package com.ibm.ws.heapdump;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads IBM text HProf files
 */
class TextHProfReader extends HeapReader {
    /**
     * Set the system property to "true" to trace each record's address on stderr.
     */
    private static final boolean debug =
        Boolean.getBoolean("com.ibm.ws.heapdump.debugTextHProfReader");

    /**
     * @return true if the next bytes that will be read are <code>s</code>
     */
    private static boolean read(InputStream in, String s) throws IOException {
        // Stops at the first mismatch, so the stream is left just past the character that
        // differed, not at the start of s.
        for (int i = 0; i < s.length(); i++)
            if (in.read() != s.charAt(i))
                return false;
        return true;
    }

    /**
     * @return -2 if the next bytes that will be read are <code>s</code>,
     *         otherwise the first character read that did not match
     */
    private static int readMismatch(InputStream in, String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            int c = in.read();
            if (c != s.charAt(i))
                return c;
        }
        // -2 is used because -1 is already the end-of-stream value that in.read() can return.
        return -2;
    }

    /**
     * Skip past <code>ch</code>.
     */
    static void skipTo(InputStream in, int ch) throws IOException {
        while (true) {
            // The target character is checked first, so skipTo(in, '\n') can pass over a line end.
            // Any other target throws at a newline instead of crossing into the next line. Tabs
            // and carriage returns are passed over like ordinary characters.
            int c = in.read();
            if (c == ch)
                return;
            if (c < ' ') {
                if (c == -1)
                    throw new EOFException();
                if (c == '\n')
                    throw new IOException();
            }
        }
    }

    /**
     * @return true if the contents of <code>sb</code> are equal to those of
     *         <code>s</code>
     */
    private static boolean equals(StringBuilder sb, String s) {
        // Compares characters without building a String, so sb can be reused for each name.
        if (sb.length() != s.length())
            return false;
        for (int i = 0; i < sb.length(); i++)
            if (sb.charAt(i) != s.charAt(i))
                return false;
        return true;
    }

    /**
     * @param sb a StringBuilder used to build strings
     * @return the next class name
     */
    private static String readClassName(InputStream in, StringBuilder sb) throws IOException {
        // Reads up to the comma and turns dots into slashes. An array name becomes a descriptor,
        // e.g. "java.lang.String[][]," gives "Ljava/lang/String;", then "[Ljava/lang/String;",
        // then "[[Ljava/lang/String;". Likewise "int[]," gives "[I".
        sb.setLength(0);
        while (true) {
            int c = in.read();
            switch (c) {
            case ',':
                return sb.toString();
            case -1:
                throw new EOFException();
            case '.':
                sb.append('/');
                break;
            case '[':
                char type = 0;
                // Switching on the first letter limits the full comparison to the one or two
                // primitive names that could match.
                switch(sb.charAt(0)) {
                case 'b':
                    if (equals(sb, "boolean"))
                        type = 'Z';
                    else if (equals(sb, "byte"))
                        type = 'B';
                    break;
                case 'c':
                    if (equals(sb, "char"))
                        type = 'C';
                    break;
                case 'd':
                    if (equals(sb, "double"))
                        type = 'D';
                    break;
                case 'f':
                    if (equals(sb, "float"))
                        type = 'F';
                    break;
                case 'i':
                    if (equals(sb, "int"))
                        type = 'I';
                    break;
                case 'l':
                    if (equals(sb, "long"))
                        type = 'J';
                    break;
                case 's':
                    if (equals(sb, "short"))
                        type = 'S';
                    break;
                }
                // The first "[" must be closed at once, otherwise the name read so far is reported
                // in the exception.
                if (in.read() != ']')
                    throw new IOException(sb.toString());
                // A type of zero means the element is not primitive, so the name is wrapped as an
                // L...; class descriptor.
                if (type == 0) {
                    sb.insert(0, 'L');
                    sb.append(';');
                } else {
                    sb.setLength(0);
                    sb.append(type);
                }
                sb.insert(0, '[');
                // Each further "[]" pair adds one leading "[". Any other character before the
                // comma throws.
                while (true) {
                    c = in.read();
                    if (c == ',')
                        break;
                    if (c != '[' || in.read() != ']')
                        throw new IOException();
                    sb.insert(0, '[');
                }
                return sb.toString();
            default:
                sb.append((char)c);
                break;
            }
        }
    }

    /**
     * Size of a reference in bytes
     */
    private int referenceSize = 4;

    /**
    * Constructor
    */
    public TextHProfReader(HeapImpl heap) {
        super(heap);
    }

    @Override
    public boolean analyze(InputStream in, long size) throws IOException {
        // Analysis mode; the pass is selected only by the boolean passed to parse.
        parse(in, true);
        return false;
    }

    @Override
    public void read(InputStream in, long size) throws IOException {
        // Full read mode, which fills in class addresses, superclasses and array lengths.
        parse(in, false);
    }

    /**
     * The size for java/lang/Object[] tells us how many elements there are
     */
    private int getObjectArrayLength(long size) {
        // With 4-byte references the header is (4 + 4 + 4 + 7) & ~7 = 16, so a size of 56 gives
        // (56 - 16) / 4 = 10 elements. The divisor is fixed at 4.
        size -= ((referenceSize + referenceSize + 4 + 7) & ~7);
        return (int)(size / 4);
    }

    private void parse(InputStream in, boolean analyze) throws IOException {
        int mismatch;
        // Skips lines until one starts with the begin marker. If the mismatching character was
        // itself the newline, the next line has already started. At end of stream skipTo throws
        // EOFException.
        while ((mismatch = readMismatch(in, "HEAP DUMP BEGIN")) != -2)
            if (mismatch != '\n')
                skipTo(in, '\n');
        skipTo(in, '\n');

        // The iterator reads from the same stream as parse, so parse resumes wherever the iterator
        // left off.
        LongIteratorImpl iter = new LongIteratorImpl(in);
        StringBuilder sb = new StringBuilder();
        int ch = in.read();
        while (true) {
            switch (ch) {
            case 'A':
                if (!read(in, "RR "))
                    throw new IOException();
                long address = HeapReaderUtil.readAddress(in, -1);
                if (debug)
                    System.err.println("ARR 0x"  + Long.toHexString(address));
                int length;
                long classAddress;
                // The analysis pass only needs the address and the array flag, so the rest of the
                // line is dropped.
                if (analyze) {
                    skipTo(in, '\n');
                    heap.addAnalysisObject(address, true, iter);
                }
                else {
                    // The value after the first '=' is the byte size. Three more '=' are then
                    // skipped to reach the field that names the array's type.
                    skipTo(in, '=');
                    long size = HeapReaderUtil.readLong(in, ',');
                    skipTo(in, '=');
                    skipTo(in, '=');
                    skipTo(in, '=');
                    classAddress = 0;
                    length = 0;
                    int ch1 = in.read();
                    int ch2 = in.read();
                    // An '@' as the second character means a class address follows directly, so
                    // the array holds references.
                    if (ch2 == '@') {
                        classAddress = HeapReaderUtil.readAddress(in, -1);
                        length = getObjectArrayLength(size);
                    }
                    else {
                        while (true) {
                            ch = in.read();
                            if (ch == -1)
                                throw new EOFException();
                            if (ch == '@') {
                                classAddress = HeapReaderUtil.readAddress(in, -1);
                                length = getObjectArrayLength(size);
                                break;
                            }
                            // A ')' before any '@' marks a primitive array, identified by its
                            // first two letters ("bo" or "by" for boolean and byte). For these the
                            // size is divided by the element width with no header taken off, e.g.
                            // a char array of size 20 gives 10.
                            if (ch == ')') {
                                int i;
                                if (ch1 == 'b') {
                                    if (ch2 == 'o') // boolean
                                        i = 0;
                                    else // byte
                                        i = 4;
                                    length = (int)size;
                                }
                                else if (ch1 == 'c') {
                                    i = 1;
                                    length = (int)(size / 2);
                                }
                                else if (ch1 == 'd') {
                                    i = 3;
                                    length = (int)(size / 8);
                                }
                                else if (ch1 == 'f') {
                                    i = 2;
                                    length = (int)(size / 4);
                                }
                                else if (ch1 == 'i') {
                                    i = 6;
                                    length = (int)(size / 4);
                                }
                                else if (ch1 == 'l') {
                                    i = 7;
                                    length = (int)(size / 8);
                                }
                                else { // short
                                    i = 5;
                                    length = (int)(size / 2);
                                }
                                // The index chosen for each primitive type is the same one
                                // TextHeapDumpReader uses for that type.
                                classAddress = heap.address(i);
                                break;
                            }
                        }
                    }
                    skipTo(in, '\n');
                    // The array length is added right after its object, the same order
                    // TextHeapDumpReader uses.
                    heap.addObject(address, classAddress, true, 0, iter);
                    heap.addArrayLength(length);
                }
                // Takes the tag of the next record from the iterator, which read it while looking
                // for more reference lines.
                ch = iter.getNext();
                break;
            case 'C':
                if (!read(in, "LS "))
                    throw new IOException();
                address = HeapReaderUtil.readAddress(in, -1);
                if (debug)
                    System.err.println("CLS 0x"  + Long.toHexString(address));
                if (!read(in, "(name="))
                    throw new IOException();
                // Expects "(name=" right after the address; the name ends at the next comma.
                String name = readClassName(in, sb);
                skipTo(in, '\n');

                if (analyze) {
                    heap.addAnalysisClass(address, 0L, name, iter);
                    ch = iter.getNext();
                }
                else {
                    LongIteratorImpl refs = null;
                    long superAddress = 0;
                    ch = in.read();
                    // No tab line means the class has no references, so refs stays null. The
                    // superclass defaults to the object class, and ch already holds the next
                    // record's tag.
                    if (ch != '\t') {
                        superAddress = heap.objectClassAddress;
                    }
                    else {
                        refs = iter;
                        // A first tab line of "super" gives the superclass. Otherwise that line is
                        // an ordinary reference: its address is read now and pushed back with
                        // setFirst, so the heap still receives it first. The object class itself
                        // gets superclass 0.
                        if (read(in, "super\t\t"))
                            superAddress = HeapReaderUtil.readAddress(in, -1);
                        else {
                            if (address != heap.objectClassAddress)
                                superAddress = heap.objectClassAddress;
                            iter.setFirst(iter.next());
                        }
                    }
                    heap.addClass(address, superAddress, 0, 0, refs);
                    // The iterator holds the next tag only when reference lines were present;
                    // otherwise ch was read above.
                    if (ch == '\t')
                        ch = iter.getNext();
                }
                break;
            case 'H':
                if (!read(in, "EAP DUMP END"))
                    throw new IOException();
                // The end marker is the only normal way out; reaching end of stream first falls to
                // the default case and throws.
                return;
            case 'O':
                if (!read(in, "BJ "))
                    throw new IOException();
                address = HeapReaderUtil.readAddress(in, -1);
                if (debug)
                    System.err.println("OBJ 0x"  + Long.toHexString(address));
                skipTo(in, '=');
                skipTo(in, '=');
                skipTo(in, '=');
                // Records whose class field is java.lang.Class are skipped entirely. Their
                // reference lines are drained so that getNext still yields the following tag.
                if (read(in, "java.lang.Class@")) {
                    skipTo(in, '\n');
                    while (iter.hasNext())
                        iter.next();
                }
                else if (analyze) {
                    skipTo(in, '\n');
                    heap.addAnalysisObject(address, false, iter);
                }
                else {
                    skipTo(in, '@');
                    classAddress = HeapReaderUtil.readAddress(in, -1);
                    skipTo(in, '\n');
                    heap.addObject(address, classAddress, false, 0, iter);
                }
                ch = iter.getNext();
                break;
            case 'R':
                // Records starting with 'R' are skipped as a single line.
                skipTo(in, '\n');
                ch = in.read();
                break;
            default:
                throw new IOException();
            }
        }
    }

    /**
     * Iterator for addresses in an IBM text HProf file
     */
    private static class LongIteratorImpl implements HeapImpl.LongIterator {
        private InputStream in;
        /**
         * The last character hasNext read: the first character after the reference lines once
         * hasNext has returned false.
         */
        private int next;
        /**
         * A pushed-back address returned before reading the stream; 0 means none.
         */
        private long first;

        LongIteratorImpl(InputStream in) {
            this.in = in;
        }

        int getNext() {
            return next;
        }

        void setFirst(long first) {
            this.first = first;
        }

        public boolean hasNext() {
            // With a pushed-back address pending, nothing is read.
            if (first != 0)
                return true;
            try {
                // Each call consumes input (one newline, then one character), so it must alternate
                // with next rather than be repeated.
                next = in.read();
                if (next == '\n')
                    next = in.read();
                if (next == '\t')
                    return true;
                return false;
            }
            catch (IOException ex) {
                // IOException is rethrown unchecked, so read errors during reference iteration
                // reach the heap as RuntimeException.
                throw new RuntimeException(ex);
            }
        }

        public long next() {
            if (first != 0) {
                long result = first;
                first = 0;
                return result;
            }

            try {
                // Skips through the next tab and any tabs after it, handing the first other
                // character to readAddress as the address's first character.
                skipTo(in, '\t');
                while (true) {
                    int ch = in.read();
                    if (ch != '\t')
                        return HeapReaderUtil.readAddress(in, ch);
                }
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
