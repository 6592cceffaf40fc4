/*
 * Parses a portable heap dump stream and passes each class, object and array record to the
 * HeapImpl held by the HeapReader base, either as a light analysis pass or as a full read. parse
 * checks the header string, version and flags, reads the header tags, then loops over body records
 * until the end tag, computing each record's address as a signed word gap from the previous
 * record's address. References are not gathered into arrays: a shared gap iterator of the right
 * width is initialized with the record's address and count and handed to the heap, which pulls the
 * values straight from the stream. The J9 and hashed flags and the two header hash numbers are
 * kept in fields so readHashCode can read or derive each hash code.
 */
package com.ibm.ws.heapdump;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * isJ9, isHashed and the two hash numbers are instance fields set by parse, so two parses running
 * at once on one instance would share them.
 */
class PHDReader extends HeapReader {

    /**
     * Read once at class load through Boolean.getBoolean, so it is true only when that system
     * property equals "true" ignoring case; it gates every trace line written to System.err.
     */
    static final boolean debug = Boolean.getBoolean("com.ibm.ws.heapdump.debugPHDReader");

    private static final int DUMP_FLAG_64BIT = 0x0001;
    private static final int DUMP_FLAG_HASHED = 0x0002;
    private static final int DUMP_FLAG_J9 = 0x0004;
    /**
     * parse rejects a flags word with any bit outside these three, so a new flag must be added
     * here before dumps that carry it can be read.
     */
    private static final int DUMP_FLAGS_KNOWN = DUMP_FLAG_64BIT | DUMP_FLAG_HASHED | DUMP_FLAG_J9;

    /**
     * The header section must come first and the body section must follow the header end tag; any
     * other byte in either place throws.
     */
    private static final byte DUMP_TAG_HEADER = 0x01;
    private static final byte DUMP_TAG_BODY = 0x02;

    /**
     * Totals and full version are read only to keep the stream aligned, while the hashcode numbers
     * feed readHashCode for non-J9 dumps.
     */
    private static final byte HEADER_TAG_TOTALS = 0x01;
    private static final byte HEADER_TAG_END = 0x02;
    private static final byte HEADER_TAG_HASHCODE_NUMBERS = 0x03;
    private static final byte HEADER_TAG_FULL_VERSION = 0x04;

    /**
     * Object tags are tested as bit flags first, highest bit winning: 0x80 short object, else 0x40
     * medium object, else 0x20 short primitive array; only a tag with none of those bits is
     * matched as an exact value against the remaining constants.
     */
    private static final int OBJECT_TAG_FLAG_SHORT_OBJECT = 0x80;
    private static final int OBJECT_TAG_FLAG_MEDIUM_OBJECT = 0x40;
    private static final int OBJECT_TAG_FLAG_SHORT_PRIMITIVE_ARRAY = 0x20;
    private static final int OBJECT_TAG_END = 0x03;
    private static final int OBJECT_TAG_LONG = 0x04;
    private static final int OBJECT_TAG_OBJECT_ARRAY = 0x05;
    private static final int OBJECT_TAG_CLASS = 0x06;
    private static final int OBJECT_TAG_LONG_PRIMITIVE_ARRAY = 0x07;
    private static final int OBJECT_TAG_OBJECT_ARRAY2 = 0x08;

    // indexed by the primitive array type code read from the dump
    private static final int[] PRIMITIVE_ARRAY_TYPES;
    static {
        // Entry i holds i for 1 to 7 and entry 0 stays 0, so a lookup returns the code itself; the
        // length of eight matches the three-bit type fields that index it.
        int[] temp = new int[8];
        temp[1] = 1;
        temp[2] = 2;
        temp[3] = 3;
        temp[4] = 4;
        temp[5] = 5;
        temp[6] = 6;
        temp[7] = 7;
        PRIMITIVE_ARRAY_TYPES = temp;
    }

    /**
     * Registers a class for the analysis pass with 0 as the second argument; a class whose address
     * is below 0x1000 is not passed to the heap.
     */
    static void addAnalysisClass(HeapImpl heap, long address, String name, HeapImpl.LongIterator refs) {

        if (address >= 0x1000) heap.addAnalysisClass(address, 0, name, refs);
    }

    /**
     * For a full read, a class below 0x1000 is not passed on, and a superclass address below
     * 0x1000, such as 0, is replaced by heap.objectClassAddress, so every class added here gets a
     * superclass.
     */
    static void addClass(HeapImpl heap, long address, long superClassAddress, int instanceSize, int hashCode, HeapImpl.LongIterator refs) {

        if (address >= 0x1000) {
            if (superClassAddress < 0x1000) superClassAddress = heap.objectClassAddress;
            heap.addClass(address, superClassAddress, instanceSize, hashCode, refs);
        }
    }

    public PHDReader(HeapImpl heapImpl) {
        super(heapImpl);
    }

    /**
     * Returns true only when the dump is both J9 and hashed, the value parse yields on reaching
     * the end tag.
     */
    @Override
    public boolean analyze(InputStream in, long maxAddress) throws IOException {
        return parse(in, true);
    }

    /**
     * Same parse with analyze false, so records go to addObject and addClass with class addresses,
     * hash codes and array lengths; the boolean result is dropped.
     */
    @Override
    public void read(InputStream in, long maxAddress) throws IOException {
        parse(in, false);
    }

    /**
     * Set from the dump flags at the start of each parse and read by readHashCode for every
     * record.
     */
    private boolean isJ9;
    private boolean isHashed;

    /**
     * Filled from the hashcode numbers header tag and used only for non-J9 dumps; they are not
     * reset between parses, so a dump without that tag uses whatever values are left.
     */
    private int hashCodeNumber1;
    private int hashCodeNumber2;

    /**
     * Reads or derives one hash code, reading stream bytes only when the format stores one;
     * callers pass a nonzero objectHashed only from a flag bit of records that have a flags byte.
     * For non-J9 dumps with no stored hash, address >>> 3 is cut to int, XORed with
     * hashCodeNumber1, rotated right 17 bits, XORed with hashCodeNumber2 and shifted right once,
     * so the result is never negative.
     */
    private int readHashCode(DataInputStream dataIn, long address, int objectHashed) throws IOException {

        if (isJ9) {
            if (isHashed) {
                // In J9 hashed dumps every record carries this two-byte value, even short records;
                // it is repeated in both halves, e.g. 0x1234 becomes 0x12341234.
                int hashCode = dataIn.readUnsignedShort();
                return hashCode | hashCode << 16;
            }
            // In J9 dumps without the hashed flag, four bytes are read only when the record's
            // hashed bit was set; otherwise nothing is read and 0 is returned.
            return objectHashed != 0 ? dataIn.readInt() : 0;
        } else {
            // map this address to a hashcode in an implementation-specific way
            return objectHashed != 0 ? dataIn.readInt() : (Integer.rotateRight((int)(address >>> 3) ^ hashCodeNumber1, 17) ^ hashCodeNumber2) >>> 1;
        }
    }

    /**
     * Iterates one record's references by reading signed word gaps lazily from the shared stream;
     * each reference is the record's own address plus gap << addressGapShift, masked, not the
     * previous reference plus the gap. Subclasses differ only in how many bytes readSigned takes.
     */
    private abstract static class AbstractGapLongEnumeration implements HeapImpl.LongIterator {

        AbstractGapLongEnumeration(DataInputStream dataIn, int addressGapShift, long addressMask) {
            this.dataIn = dataIn;
            this.addressGapShift = addressGapShift;
            this.addressMask = addressMask;
        }
        final DataInputStream dataIn;
        /**
         * Reset by initialize before each handoff; one instance per width is reused for every
         * record, so the next record of the same width overwrites these.
         */
        private long address;
        private int numRefs;
        private int addressGapShift;
        private long addressMask;

        /**
         * Returns one sign-extended value; parse also calls it directly for record gaps and array
         * lengths, not only for references.
         */
        abstract long readSigned() throws IOException;

        /**
         * On a 32-bit dump an int read as -1 becomes 0xFFFFFFFF here rather than a negative long.
         */
        long readAddress() throws IOException {
            return readSigned() & addressMask;
        }

        /**
         * Must be called before the iterator is handed to the heap; a count of 0 makes hasNext
         * false at once and nothing is read.
         */
        void initialize(long address, int numRefs) {
            this.address = address;
            this.numRefs = numRefs;
        }

        @Override
        public boolean hasNext() {
            if (numRefs > 0) return true;
            return false;
        }

        /**
         * Each call consumes stream bytes, so the heap must call next exactly numRefs times before
         * parse reads the next field; a call after hasNext turns false would eat bytes of the
         * following record. An IOException is wrapped in an Error.
         */
        @Override
        public long next() {
            long numGapWords;
            try {
                numGapWords = readSigned();
            } catch (IOException ex) {
                throw new Error(ex);
            }
            --numRefs;
            // Example with addressGapShift 2: a record at 0x1000 and a gap of -4 words gives
            // 0x1000 - 16 = 0xFF0.
            long addressGap = numGapWords << addressGapShift;
            final long refAddress = address + addressGap & addressMask;
            if (debug) {
                System.err.println("\tref=0x" + Long.toHexString(refAddress) + " = 0x" + Long.toHexString(address) + " + 0x" + Long.toHexString(addressGap));
            }
            return refAddress;
        }
    }

    /**
     * Width code 0: one signed byte per value.
     */
    private static class ByteGapLongEnumerationImpl extends AbstractGapLongEnumeration {

        public ByteGapLongEnumerationImpl(DataInputStream dataIn, int addressGapShift, long addressMask) {
            super(dataIn, addressGapShift, addressMask);
        }

        @Override
        long readSigned() throws IOException {
            return dataIn.readByte();
        }
    }

    /**
     * Width code 1: two signed bytes per value.
     */
    private static class ShortGapLongEnumerationImpl extends AbstractGapLongEnumeration {

        public ShortGapLongEnumerationImpl(DataInputStream dataIn, int addressGapShift, long addressMask) {
            super(dataIn, addressGapShift, addressMask);
        }

        @Override
        long readSigned() throws IOException {
            return dataIn.readShort();
        }
    }

    /**
     * Width code 2: four signed bytes per value, also used for class addresses in 32-bit dumps.
     */
    private static class IntGapLongEnumerationImpl extends AbstractGapLongEnumeration {

        public IntGapLongEnumerationImpl(DataInputStream dataIn, int addressGapShift, long addressMask) {
            super(dataIn, addressGapShift, addressMask);
        }

        @Override
        long readSigned() throws IOException {
            return dataIn.readInt();
        }
    }

    /**
     * Width code 3: eight bytes per value, also used for class addresses in 64-bit dumps.
     */
    private static class LongGapLongEnumerationImpl extends AbstractGapLongEnumeration {

        public LongGapLongEnumerationImpl(DataInputStream dataIn, int addressGapShift, long addressMask) {
            super(dataIn, addressGapShift, addressMask);
        }

        @Override
        long readSigned() throws IOException {
            return dataIn.readLong();
        }
    }

    /**
     * One pass over the stream; record decoding is the same in both modes, and analyze only
     * chooses between the heap's analysis calls and full calls with class, hash and length data. A
     * stream that ends before the end tag surfaces as an EOFException from DataInputStream.
     */
    private boolean parse(InputStream in, boolean analyze) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);

        String header = dataIn.readUTF();
        // readUTF reads a two-byte length then modified UTF-8, so a stream with other leading
        // bytes fails here with a bare IOException.
        if (!header.equals("portable heap dump")) throw new IOException();

        int version = dataIn.readInt();
        if (debug) System.err.println("version=" + version);

        int dumpFlags = dataIn.readInt();
        isJ9 = (dumpFlags & DUMP_FLAG_J9) != 0;
        isHashed = (dumpFlags & DUMP_FLAG_HASHED) != 0;
        boolean is64Bit = (dumpFlags & DUMP_FLAG_64BIT) != 0;

        if ((dumpFlags & ~DUMP_FLAGS_KNOWN) != 0) throw new IOException("unknown flags: 0x" + Integer.toHexString(dumpFlags));

        // Gaps are counted in words and the shift turns them into bytes: version 4 uses 4-byte
        // words for J9 and 8-byte words otherwise, version 5 always 4-byte words. E.g. a 5-word
        // gap at shift 2 adds 20 bytes. Any other version is rejected.
        int addressGapShift;
        switch (version) {
            case 4:
                addressGapShift = isJ9 ? 2 : 3;
                break;
            case 5:
                addressGapShift = 2;
                break;
            default:
                throw new IOException("version=" + version);
        }

        if (debug) System.err.println("flags=0x" + Integer.toHexString(dumpFlags) + ", is64Bit=" + is64Bit + ", isHashed=" + isHashed + ", isJ9=" + isJ9);

        byte tag;

        tag = dataIn.readByte();
        if (tag != DUMP_TAG_HEADER) throw new IOException("tag=" + tag);

        // Header tags may come in any order and repeat until the end tag; each payload must be
        // read in full so the next byte is again a tag.
        for (;;) {

            tag = dataIn.readByte();
            if (tag == HEADER_TAG_END) break;

            if (debug) System.err.println("headerTag=0x" + Integer.toHexString(tag));

            switch (tag) {

                case HEADER_TAG_TOTALS: {
                    // Read only to step past the eight-byte payload; the value is just traced.
                    long totals = dataIn.readLong();
                    if (debug) System.err.println("totals=0x" + Long.toHexString(totals));
                    continue;
                }

                case HEADER_TAG_FULL_VERSION: {
                    String fullVersion = dataIn.readUTF();
                    if (debug) System.err.println("fullVersion=" + fullVersion);
                    continue;
                }

                case HEADER_TAG_HASHCODE_NUMBERS: {
                    // A later occurrence overwrites an earlier one.
                    hashCodeNumber1 = dataIn.readInt();
                    hashCodeNumber2 = dataIn.readInt();
                    if (debug) {
                        System.err.println("hashcodeNumber1=0x" + Integer.toHexString(hashCodeNumber1));
                        System.err.println("hashcodeNumber2=0x" + Integer.toHexString(hashCodeNumber2));
                    }
                    continue;
                }

                default:
                    // An unknown header tag has a payload of unknown length and cannot be skipped,
                    // so parsing stops.
                    throw new IOException("headerTag=" + Integer.toHexString(tag));
            }
        }

        tag = dataIn.readByte();
        if (tag != DUMP_TAG_BODY) throw new IOException("tag=" + tag);

        // Every computed address is ANDed with this mask, so in 32-bit dumps a negative gap that
        // crosses zero wraps modulo 2^32.
        long addressMask = is64Bit ? 0xFFFF_FFFF_FFFF_FFFFL : 0xFFFF_FFFFL;

        // Indexed by a two-bit width code: 0 byte, 1 short, 2 int, 3 long. Each instance serves
        // every record of that width, so the iterator given to the heap for one record is
        // reinitialized by the next.
        AbstractGapLongEnumeration[] gapReaders = {
            new ByteGapLongEnumerationImpl(dataIn, addressGapShift, addressMask),
            new ShortGapLongEnumerationImpl(dataIn, addressGapShift, addressMask),
            new IntGapLongEnumerationImpl(dataIn, addressGapShift, addressMask),
            new LongGapLongEnumerationImpl(dataIn, addressGapShift, addressMask),};

        // Class and superclass addresses are stored at full pointer width; this is the same shared
        // instance as the int or long entry, used here only through readAddress.
        final AbstractGapLongEnumeration addressReader = gapReaders[is64Bit ? 3 : 2];

        // Every record's address is a gap from the previous record's address, starting from 0, so
        // records must be handled strictly in stream order.
        long lastAddress = 0;
        // Four-slot ring of class addresses: medium and long object records fill the next slot in
        // turn, and short object records pick a slot by index instead of storing a class. Slots
        // start at 0, which the assert below rejects.
        final long classAddressCache[] = new long[4];
        int classAddressCacheIndex = 0;

        for (;;) {

            // Read unsigned so bit tests and the switch see 0x00 to 0xFF rather than sign-extended
            // negatives.
            final int objectTag = dataIn.readUnsignedByte();

            if (debug) System.err.println("objectTag=0x" + Integer.toHexString(objectTag));

            long address;

            // Short object: bits 6-5 ring slot, bits 4-3 reference count 0-3, bit 2 gap width
            // (short if set, else byte), bits 1-0 reference width. E.g. tag 0xB5 gives slot 1, two
            // references, a short gap and short references.
            if ((objectTag & OBJECT_TAG_FLAG_SHORT_OBJECT) != 0) {

                int objectClassAddressCacheIndex = (objectTag >> 5) & 0x03;
                int numRefs = (objectTag >> 3) & 0x03;
                int shortNumAddressGapWords = objectTag & 0x04;
                int refSize = objectTag & 0x03;
                if (debug) System.err.println("\tshort: classAddressCacheIndex=" + objectClassAddressCacheIndex + ", numRefs=" + numRefs + ", shortNumAddressGapWords=" + shortNumAddressGapWords
                        + ", refSize=" + refSize);
                // The shift below runs in int before widening; a byte or short gap shifted by at
                // most 3 still fits.
                int numAddressGapWords = shortNumAddressGapWords != 0 ? dataIn.readShort() : dataIn.readByte();
                long addressGap = numAddressGapWords << addressGapShift;
                address = (lastAddress + addressGap) & addressMask;

                // Short records carry no class, so the class comes from the ring slot filled by an
                // earlier medium or long record.
                long classAddress = classAddressCache[objectClassAddressCacheIndex];
                assert classAddress != 0;

                // Short records have no flags byte, so objectHashed is 0 and only a J9 hashed dump
                // reads bytes here.
                int hashCode = readHashCode(dataIn, address, 0);

                if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                        + ", classAddress=0x" + Long.toHexString(classAddress) + ", hashCode=0x" + Integer.toHexString(hashCode));

                // The heap call must drain this iterator before the loop reads the next tag.
                final AbstractGapLongEnumeration refs = gapReaders[refSize];
                refs.initialize(address, numRefs);

                // Analysis mode passes only address, array flag and references; class and hash
                // were still read to keep the stream aligned.
                if (analyze) {
                    heap.addAnalysisObject(address, false, refs);
                } else {
                    heap.addObject(address, classAddress, false, hashCode, refs);
                }

            } else if ((objectTag & OBJECT_TAG_FLAG_MEDIUM_OBJECT) != 0) {

                // Medium object: bit 6 set with bit 7 clear; bits 5-3 give 0-7 references and bits
                // 2-0 match the short layout. E.g. tag 0x5A gives three references, a byte gap and
                // int references. Unlike short records it carries an explicit class address.
                int numRefs = (objectTag >> 3) & 0x07;
                int shortNumAddressGapWords = objectTag & 0x04;
                int refSize = objectTag & 0x03;
                if (debug) System.err.println("\tmedium: numRefs=" + numRefs + ", shortNumAddressGapWords=" + shortNumAddressGapWords + ", refSize=" + refSize);
                int numAddressGapWords = shortNumAddressGapWords != 0 ? dataIn.readShort() : dataIn.readByte();
                long addressGap = numAddressGapWords << addressGapShift;
                address = (lastAddress + addressGap) & addressMask;

                final long classAddress = addressReader.readAddress();

                classAddressCache[classAddressCacheIndex] = classAddress; // cache it for later use
                // The index wraps modulo 4, so the fifth class stored overwrites slot 0; a short
                // record's slot number names a position, not how recent the class is.
                classAddressCacheIndex = (classAddressCacheIndex + 1) & 0x03;

                int hashCode = readHashCode(dataIn, address, 0);

                if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                        + ", classAddress=0x" + Long.toHexString(classAddress) + ", hashCode=0x" + Integer.toHexString(hashCode));

                final AbstractGapLongEnumeration refs = gapReaders[refSize];
                refs.initialize(address, numRefs);

                if (analyze) {
                    heap.addAnalysisObject(address, false, refs);
                } else {
                    heap.addObject(address, classAddress, false, hashCode, refs);
                }

            } else if ((objectTag & OBJECT_TAG_FLAG_SHORT_PRIMITIVE_ARRAY) != 0) {

                // Short primitive array: bits 4-2 type code, bits 1-0 one width shared by the gap
                // and the length; e.g. tag 0x2E gives type 3 with an int gap and int length. No
                // references follow.
                int type = (objectTag >> 2) & 0x07;
                int numBytes = objectTag & 0x03;
                if (debug) System.err.println("\tshort array: type=" + Integer.toHexString(type) + ", numBytes=" + numBytes);
                AbstractGapLongEnumeration gapReader = gapReaders[numBytes];
                long numAddressGapWords = gapReader.readSigned();
                long addressGap = numAddressGapWords << addressGapShift;
                address = (lastAddress + addressGap) & addressMask;
                long length = gapReader.readSigned();
                // The length arrives sign-extended; the assert checks it survives the int cast
                // used for addArrayLength.
                assert (int) length == length;
                int hashCode = readHashCode(dataIn, address, 0);
                if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                        + ", length=" + length + ", hashCode=0x" + Integer.toHexString(hashCode));

                if (analyze) {
                    // A null iterator stands for no references, as primitive arrays hold none.
                    heap.addAnalysisObject(address, true, null);
                } else {
                    // The type code indexes a table of eight entries, and the three-bit field
                    // here reaches types 0 to 7.
                    long classAddress = heap.address(PRIMITIVE_ARRAY_TYPES[type]);
                    heap.addObject(address, classAddress, true, hashCode, null);
                    // The length is recorded right after addObject, and only in full read mode.
                    heap.addArrayLength((int) length);
                }

            } else {

                switch (objectTag) {
                    case OBJECT_TAG_CLASS: {

                        // Class flags: bits 7-6 gap width, bits 5-4 reference width, bit 3 the
                        // hashed bit handed to readHashCode.
                        int objectFlags = dataIn.readUnsignedByte();
                        int numAddressGapWordsSize = objectFlags >> 6;
                        int refAddressSize = (objectFlags >> 4) & 0x03;
                        int hashedBits = objectFlags & 0x08;
                        if (debug) {
                            boolean hashedAndMoved = (objectFlags & 0x08) != 0;
                            System.err.println("\tclass: objectFlags=0x" + Integer.toHexString(objectFlags) + ", numAddressGapWordsSize=" + numAddressGapWordsSize + ", refAddressSize="
                                    + refAddressSize + ", hashedAndMoved=" + hashedAndMoved);
                        }

                        AbstractGapLongEnumeration gapReader = gapReaders[numAddressGapWordsSize];
                        long numAddressGapWords = gapReader.readSigned();
                        long addressGap = numAddressGapWords << addressGapShift;
                        address = (lastAddress + addressGap) & addressMask;

                        // Fields follow in fixed order: instance size, optional hash, superclass
                        // at pointer width, name in modified UTF-8, the reference count, then the
                        // references.
                        int instanceSize = dataIn.readInt();
                        int hashCode = readHashCode(dataIn, address, hashedBits);

                        long superAddress = addressReader.readAddress();
                        String name = dataIn.readUTF();
                        int numRefs = dataIn.readInt();
                        if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                                + ", instanceSize=" + instanceSize + ", hashCode=0x" + Integer.toHexString(hashCode) +
                                ", superClassAddress=0x" + Long.toHexString(superAddress)
                                + ", name=" + name + ", numRefs=" + numRefs);

                        // The local is reused for the references only after every fixed field is
                        // read, since both read the same stream.
                        gapReader = gapReaders[refAddressSize];
                        gapReader.initialize(address, numRefs);

                        if (analyze) {
                            // The static helpers above filter low addresses before the heap sees
                            // the class.
                            addAnalysisClass(heap, address, name, gapReader);
                        } else {
                            addClass(heap, address, superAddress, instanceSize, hashCode, gapReader);
                        }
                        break;
                    }

                    case OBJECT_TAG_OBJECT_ARRAY:
                    case OBJECT_TAG_OBJECT_ARRAY2: {

                        // Array flags: bits 7-6 gap width, bits 5-4 reference width, bit 1 decides
                        // whether readHashCode reads a stored hash; bits 3, 2 and 0 are only
                        // traced.
                        int objectFlags = dataIn.readUnsignedByte();
                        int numAddressGapWordsSize = objectFlags >> 6;
                        int refAddressSize = (objectFlags >> 4) & 0x03;
                        int hashedBits = objectFlags & 0x02;
                        if (debug) {
                            boolean pinned = (objectFlags & 0x08) != 0;
                            boolean dosed = (objectFlags & 0x04) != 0;
                            boolean hashedAndMoved = (objectFlags & 0x02) != 0;
                            boolean hashed = (objectFlags & 0x01) != 0;
                            System.err.println("\tobject array 2: objectFlags=0x" + Integer.toHexString(objectFlags) + ", numAddressGapWordsSize=" + numAddressGapWordsSize
                                    + ", refAddressSize=" + refAddressSize + ", pinned=" + pinned + ", dosed=" + dosed + ", hashedAndMoved=" + hashedAndMoved + ", hashed=" + hashed);
                        }

                        AbstractGapLongEnumeration gapReader = gapReaders[numAddressGapWordsSize];
                        long numAddressGapWords = gapReader.readSigned();
                        long addressGap = numAddressGapWords << addressGapShift;
                        address = (lastAddress + addressGap) & addressMask;

                        // Read at pointer width and, unlike medium and long object classes, not
                        // stored in the ring.
                        long classAddress = addressReader.readAddress();
                        int hashCode = readHashCode(dataIn, address, hashedBits);
                        int numRefs = dataIn.readInt();
                        if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                                + ", classAddress=0x" + Long.toHexString(classAddress) + ", hashCode=0x" + Integer.toHexString(hashCode)
                                + ", numRefs=" + numRefs);

                        gapReader = gapReaders[refAddressSize];
                        gapReader.initialize(address, numRefs);

                        if (analyze) {
                            heap.addAnalysisObject(address, true, gapReader);
                        } else {
                            heap.addObject(address, classAddress, true, hashCode, gapReader);
                        }

                        // The explicit length of the second array form comes after the references,
                        // so the heap call above must consume them fully first; the first form
                        // uses the reference count as its length, e.g. 10 references means length
                        // 10.
                        final int length;
                        if (objectTag == OBJECT_TAG_OBJECT_ARRAY2) {
                            length = dataIn.readInt();
                            if (debug) System.err.println("\tlength=" + length);
                        } else {
                            length = numRefs;
                        }
                        if (!analyze) heap.addArrayLength(length);

                        break;
                    }

                    case OBJECT_TAG_LONG_PRIMITIVE_ARRAY: {

                        int objectFlags = dataIn.readUnsignedByte();
                        // Type is the top three flag bits; bit 4 picks the gap and length width,
                        // byte when clear, else pointer width (int for 32-bit, long for 64-bit);
                        // bit 1 is the hashed bit.
                        int type = objectFlags >> 5;
                        int numAddressGapWordsSize = (objectFlags & 0x10) == 0 ? 0 : is64Bit ? 3 : 2;
                        int hashedBits = objectFlags & 0x02;
                        if (debug) {
                            boolean pinned = (objectFlags & 0x08) != 0;
                            boolean dosed = (objectFlags & 0x04) != 0;
                            boolean hashedAndMoved = (objectFlags & 0x02) != 0;
                            boolean hashed = (objectFlags & 0x01) != 0;
                            System.err.println("\tlong primitive array: objectFlags=0x" + Integer.toHexString(objectFlags) + ", type=" + type + ", numAddressGapWordsSize="
                                    + numAddressGapWordsSize + ", pinned=" + pinned + ", dosed=" + dosed + ", hashedAndMoved=" + hashedAndMoved + ", hashed=" + hashed);
                        }

                        AbstractGapLongEnumeration gapReader = gapReaders[numAddressGapWordsSize];
                        long numAddressGapWords = gapReader.readSigned();
                        long addressGap = numAddressGapWords << addressGapShift;
                        address = (lastAddress + addressGap) & addressMask;
                        // Read at the same width as the gap, then cast to int for the heap.
                        long length = gapReader.readSigned();
                        assert (int) length == length;
                        int hashCode = readHashCode(dataIn, address, hashedBits);
                        if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                                + ", length=" + length + ", hashCode=0x" + Integer.toHexString(hashCode));

                        if (analyze) {
                            heap.addAnalysisObject(address, true, null);
                        } else {
                            long classAddress = heap.address(PRIMITIVE_ARRAY_TYPES[type]);
                            heap.addObject(address, classAddress, true, hashCode, null);
                            heap.addArrayLength((int) length);
                        }

                        break;
                    }

                    case OBJECT_TAG_LONG: {

                        // Long object: same flag layout as object arrays, with an explicit class
                        // that also goes into the ring for later short records, then an int
                        // reference count.
                        int objectFlags = dataIn.readUnsignedByte();
                        int numAddressGapWordsSize = objectFlags >> 6;
                        int refAddressSize = (objectFlags >> 4) & 0x03;
                        int hashedBits = objectFlags & 0x02;
                        if (debug) {
                            boolean pinned = (objectFlags & 0x08) != 0;
                            boolean dosed = (objectFlags & 0x04) != 0;
                            boolean hashedAndMoved = (objectFlags & 0x02) != 0;
                            boolean hashed = (objectFlags & 0x01) != 0;
                            System.err.println("\tlong: objectFlags=0x" + Integer.toHexString(objectFlags) + ", numAddressGapWordsSize=" + numAddressGapWordsSize
                                    + ", refAddressSize=" + refAddressSize + ", pinned=" + pinned + ", dosed=" + dosed + ", hashedAndMoved=" + hashedAndMoved + ", hashed=" + hashed);
                        }

                        AbstractGapLongEnumeration gapReader = gapReaders[numAddressGapWordsSize];
                        long numAddressGapWords = gapReader.readSigned();
                        long addressGap = numAddressGapWords << addressGapShift;
                        address = (lastAddress + addressGap) & addressMask;
                        long classAddress = addressReader.readAddress();

                        classAddressCache[classAddressCacheIndex] = classAddress; // cache it for later use
                        classAddressCacheIndex = (classAddressCacheIndex + 1) & 0x03;

                        int hashCode = readHashCode(dataIn, address, hashedBits);
                        int numRefs = dataIn.readInt();

                        if (debug) System.err.println("\taddress=0x" + Long.toHexString(address) + " = 0x" + Long.toHexString(lastAddress) + " + 0x" + Long.toHexString(addressGap)
                                + ", classAddress=0x" + Long.toHexString(classAddress) + ", hashCode=0x" + Integer.toHexString(hashCode)
                                + ", numRefs=" + numRefs);

                        gapReader = gapReaders[refAddressSize];
                        gapReader.initialize(address, numRefs);

                        if (analyze) {
                            heap.addAnalysisObject(address, false, gapReader);
                        } else {
                            heap.addObject(address, classAddress, false, hashCode, gapReader);
                        }
                        break;
                    }

                    case OBJECT_TAG_END:
                        // The only normal exit; analyze relays this result, and any bytes after
                        // the tag are left unread.
                        return isJ9 & isHashed;

                    default:
                        // An unknown tag's length cannot be known, so the rest of the stream
                        // cannot be decoded.
                        throw new IOException("objectTag=0x" + Integer.toHexString(objectTag));
                }
            }

            // Every record, classes and arrays included, becomes the base for the next gap, so a
            // record decoded with the wrong length would shift every later address.
            lastAddress = address;
        }
    }
}
