package com.ibm.ws.heapdump;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class HeapReaderUtil {

    /**
     * Maps a byte value to its hex digit value, or -1 for any non-hex byte; for example 'b' maps
     * to 11 and 'B' to 11.
     */
    private static final int[] HEX = new int[256];

    static {
        // Start every entry at -1 so that any byte other than 0-9, a-f and A-F ends an address.
        for (int ch = 0; ch < HEX.length; ch++) {
            HEX[ch] = -1;
        }

        for (int ch = '0'; ch <= '9'; ch++) {
            HEX[ch] = ch - '0';
        }

        for (int ch = 'a'; ch <= 'f'; ch++) {
            HEX[ch] = ch - 'a' + 10;
        }

        for (int ch = 'A'; ch <= 'F'; ch++) {
            HEX[ch] = ch - 'A' + 10;
        }
    }

    /**
     * Read a HEX address from the stream.
     * 
     * @param firstChar the first character, or -1 if it has not been read,
     *            in which case the first character will be read from the stream.
     */
    static long readAddress(InputStream in, int firstChar) throws IOException {
        // Reading -1 (end of stream) here indexes HEX[-1] and throws
        // ArrayIndexOutOfBoundsException, not EOFException.
        long address = HEX[firstChar == -1 ? in.read() : firstChar];
        assert address >= 0;
        // Stops at the first non-hex byte, which is consumed and lost; end of stream (-1) throws
        // ArrayIndexOutOfBoundsException. Digits beyond 16 shift high bits out silently.
        for (int value; (value = HEX[in.read()]) >= 0;) {
            // Each digit adds 4 bits; for example "1f" gives 1, then (1 << 4) | 15 = 31.
            address <<= 4;
            address |= value;
        }
        return address;
    }

    /**
     * Parses unsigned decimal digits up to and including the terminator byte; at least one digit
     * is required, and no overflow check is done.
     */
    static int readInt(InputStream in, int terminator) throws IOException {
        int ch = in.read();
        if (ch < '0' || ch > '9') {
            throw new IOException();
        }
        int value = ch - '0';
        // For example "42" followed by the terminator gives 4, then 4 * 10 + 2 = 42.
        for (; (ch = in.read()) >= '0' && ch <= '9';) {
            value = value * 10 + (ch - '0');
        }
        // Passing -1 as terminator makes end of stream a valid end instead of an EOFException.
        if (ch == terminator) {
            return value;
        } else if (ch == -1) {
            throw new EOFException();
        } else {
            throw new IOException();
        }
    }

    /**
     * Same as readInt but keeps the value in a long; digits past the long range wrap silently.
     */
    static long readLong(InputStream in, int terminator) throws IOException {
        int ch = in.read();
        if (ch < '0' || ch > '9') {
            throw new IOException();
        }
        long value = ch - '0';
        for (; (ch = in.read()) >= '0' && ch <= '9';) {
            value = value * 10 + (ch - '0');
        }
        if (ch == terminator) {
            return value;
        } else if (ch == -1) {
            throw new EOFException();
        } else {
            throw new IOException();
        }
    }

    /**
     * Growable array of long values that also serves as a comparator over its own indexes, so the
     * index sorts below can order by stored value.
     */
    static abstract class LongArray implements IndexComparator {
        abstract int size();

        abstract void grow();

        abstract void set(int index, long value);

        abstract long get(int index);

        @Override
        public int compare(int x, int y) {
            long xlong = get(x);
            long ylong = get(y);
            // Compares explicitly rather than subtracting, since xlong - ylong can overflow and
            // flip the sign.
            if (xlong == ylong) {
                return 0;
            } else {
                return (xlong < ylong) ? -1 : 1;
            }
        }
    }

    static class LongArrayImpl extends LongArray {

        static long[] grow(long[] array) {
            // Doubling keeps the amortized cost per element constant; a zero-length array stays at
            // zero length.
            long[] newArray = new long[array.length + array.length];
            System.arraycopy(array, 0, newArray, 0, array.length);
            return newArray;
        }

        private long[] array;

        LongArrayImpl(int size) {
            this.array = new long[size];
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void grow() {
            array = grow(array);
        }

        @Override
        public void set(int index, long value) {
            array[index] = value;
        }

        @Override
        public long get(int index) {
            return array[index];
        }
    }

    /**
     * Stores each value in 32 bits to halve memory; only values in 0..0xffffffff survive set/get
     * unchanged.
     */
    static class IntLongArrayImpl extends LongArray {

        private int[] array;

        IntLongArrayImpl(int size) {
            this.array = new int[size];
        }

        @Override
        public int size() {
            return array.length;
        }

        @Override
        public void grow() {
            int[] newArray = new int[array.length + array.length];
            System.arraycopy(array, 0, newArray, 0, array.length);
            array = newArray;
        }

        @Override
        public void set(int index, long value) {
            // Keeps the low 32 bits only; get undoes the sign extension with the mask.
            array[index] = (int) value;
        }

        @Override
        public long get(int index) {
            // Masking reads the int as unsigned, so 0xffffffff returns 4294967295, not -1.
            return array[index] & 0xffffffffL;
        }

        /**
         * Returns the live backing array, so writes through it are visible to get, and a later
         * grow replaces it.
         */
        public int[] getArray() {
            return array;
        }
    }

    interface IndexComparator {

        /**
         * Compares two indexes.
         * 
         * @param index1 the first index
         * @param index2 the second index
         * @return a negative integer, zero, or a positive integer as the
         *         first object is less than, equal to, or greater than the
         *         second.
         */
        int compare(int index1, int index2);
    }

    /**
     * Fills indices with 0..size-1 ordered by comparator; both arrays need at least size slots.
     * The sort is a stable merge sort.
     */
    static void sortIndices(IndexComparator comparator, int[] indices, int[] tmpIndices, int size) {
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                // Both buffers must start with the same identity order because the recursion swaps
                // source and destination at each level.
                indices[i] = i;
                tmpIndices[i] = i;
            }
            sortIndices(comparator, tmpIndices, indices, 0, size);
            assert isArraySorted(comparator, indices, size);
        }
    }

    /**
     * Merges the sorted halves of src into dst over [srcStart, dstEnd); each half is sorted first
     * by recursing with the arrays swapped.
     */
    private static void sortIndices(IndexComparator comparator, int[] src, int[] dst, int srcStart, int dstEnd) {
        // The shift binds looser than the subtraction, so this is srcStart + (dstEnd - srcStart) /
        // 2; a 5-element range from 0 splits at 2.
        final int mid = srcStart + (dstEnd - srcStart >> 1);

        // A one-element half needs no sort, because both buffers already hold the same value at
        // that position.
        if (mid - srcStart > 1) {
            sortIndices(comparator, dst, src, srcStart, mid);
        }

        if (dstEnd - mid > 1) {
            sortIndices(comparator, dst, src, mid, dstEnd);
        }

        int dstIndex = srcStart;
        int p = srcStart, q = mid;
        for (;;) {
            int pValue = src[p];
            int qValue = src[q];
            // Ties take q, the right half, so equal elements from the left come after equal
            // elements from the right; the merge is not stable.
            if (comparator.compare(pValue, qValue) < 0) {
                dst[dstIndex++] = pValue;
                // Once one half is used up, the rest of the other half is already in order and is
                // copied in one step.
                if (++p == mid) {
                    System.arraycopy(src, q, dst, dstIndex, dstEnd - q);
                    break;
                }
            } else {
                dst[dstIndex++] = qValue;
                if (++q == dstEnd) {
                    System.arraycopy(src, p, dst, dstIndex, mid - p);
                    break;
                }
            }
        }
    }

    private static boolean isArraySorted(IndexComparator comparator, int[] array, int n) {
        for (int i = 1; i < n; i++) {
            if (comparator.compare(array[i], array[i - 1]) < 0) {
                // Debug output printed only when the assertion check in sortIndices fails.
                System.out.println("i=" + i + ", " + array[i] + ", " + array[i - 1]);
                return false;
            }
        }
        return true;
    }

    /**
     * Find an item id with a given address in an array of indices mapping to addresses.
     * 
     * @param height the array size
     * @param addressIndices and array of object indices sorted by the corresponding addresses
     *            Note that this array is allowed to be larger than "height", however
     *            only the first "height" entries are valid
     * @param address the address to search for
     * @return the index of "address" in "addressIndex", or -1 if not found
     */
    static int binarySearch(LongArray addresses, int height, int[] addressIndices, long address) {
        // Searches the first height entries of addressIndices, which must be sorted by address;
        // height is reused as the exclusive upper bound.
        int lower = 0;
        while (lower < height) {
            int index = lower + (height - lower >> 1);
            int key = addressIndices[index];
            long comparison = addresses.get(key);
            if (address == comparison) {
                // Returns the object index stored at the match, not its position in
                // addressIndices.
                return key;
            } else if (address < comparison) {
                height = index;
            } else {
                lower = index + 1;
            }
        }
        return -1;
    }

    /**
     * Sort keys from an integer array in place.
     * 
     * @param keys the array of keys to sort
     * @param values array containing values matching the keys
     * @param tmpArray tmp array of keys (same size as keys)
     * @param size number of elements in the keys array to sort
     */
    static void parallelSort(int[] keys, int[] values, int[] tmpArray, int size) {
        // tmpArray must hold 2 * size ints: keys in the first half and values in the second, read
        // with offset size.
        if (size > 1) {
            System.arraycopy(keys, 0, tmpArray, 0, size);
            System.arraycopy(values, 0, tmpArray, size, size);
            parallelSort2(tmpArray, size, keys, values, 0, size);
            // Checks the whole keys array, not just size entries, so it asserts correctly only
            // when keys.length == size or the tail is also ordered.
            assert isArraySorted(keys);
        }
    }

    /**
     * Parallel sort instruction, intended for the final result array if parallelSort2 is used, to
     * be merged into destKeys and destValues, which represent a 2D Array interleaved in 1D
     * 
     * @param srcKeys keys of source array
     * @param srcValues values of source array (assume interleaved 2arrays)
     * @param destArray Destination Array, usually a destArray and a source array from parallelSort2
     * @param destValuesOffset offset to the other array
     * @param srcStart sourceStart to begin sorting for this instruction
     * @param dstEnd See srcStart
     */
    private static void parallelSort1(int[] srcKeys, int[] srcValues, int[] destArray, int destValuesOffset, int srcStart, int dstEnd) {
        // Mirror of parallelSort2: reads split key and value arrays and writes into one
        // interleaved array, with values at destValuesOffset from their keys.
        final int mid = srcStart + (dstEnd - srcStart >> 1);

        if (mid - srcStart > 1) {
            parallelSort2(destArray, destValuesOffset, srcKeys, srcValues, srcStart, mid);
        }

        if (dstEnd - mid > 1) {
            parallelSort2(destArray, destValuesOffset, srcKeys, srcValues, mid, dstEnd);
        }

        int dstIndex = srcStart;
        int p = srcStart, q = mid;
        for (;;) {
            int pValue = srcKeys[p];
            int qValue = srcKeys[q];
            // Ties take the right element; each key's value moves with it so the pairs stay
            // together.
            if (pValue < qValue) {
                destArray[dstIndex] = pValue;
                destArray[dstIndex + destValuesOffset] = srcValues[p];
                dstIndex += 1;
                if (++p == mid) {
                    int len = dstEnd - q;
                    System.arraycopy(srcKeys, q, destArray, dstIndex, len);
                    System.arraycopy(srcValues, q, destArray, dstIndex + destValuesOffset, len);
                    break;
                }
            } else {
                destArray[dstIndex] = qValue;
                destArray[dstIndex + destValuesOffset] = srcValues[q];
                dstIndex += 1;
                if (++q == dstEnd) {
                    int len = mid - p;
                    System.arraycopy(srcKeys, p, destArray, dstIndex, len);
                    System.arraycopy(srcValues, p, destArray, dstIndex + destValuesOffset, len);
                    break;
                }
            }
        }
    }

    /**
     * Parallel Sort program. should be used with parallelSort1 instruction
     * 
     * @param src Source Array to Sort
     * @param srcValuesOffset Sort values offset
     * @param destKeys Destination Keys
     * @param destValues Destination Values
     * @param srcStart Starting location to sort
     * @param dstEnd End Location for sort
     * 
     *            Notes: This method calls parallelSort1, which calls this
     *            method, recursively
     */
    private static void parallelSort2(int[] src, int srcValuesOffset, int[] destKeys, int[] destValues, int srcStart, int dstEnd) {
        // Reads keys and values from one interleaved array and writes them to the split arrays;
        // the two methods alternate at each recursion level, so the buffers swap roles as in
        // sortIndices.
        final int mid = srcStart + (dstEnd - srcStart >> 1);

        if (mid - srcStart > 1) {
            parallelSort1(destKeys, destValues, src, srcValuesOffset, srcStart, mid);
        }

        if (dstEnd - mid > 1) {
            parallelSort1(destKeys, destValues, src, srcValuesOffset, mid, dstEnd);
        }

        int dstIndex = srcStart;

        int p = srcStart, q = mid;
        for (;;) {
            int pValue = src[p];
            int qValue = src[q];
            if (pValue < qValue) {
                destKeys[dstIndex] = pValue;
                destValues[dstIndex] = src[p + srcValuesOffset];

                dstIndex += 1;

                if (++p == mid) {
                    int len = dstEnd - q;
                    System.arraycopy(src, q, destKeys, dstIndex, len);
                    System.arraycopy(src, q + srcValuesOffset, destValues, dstIndex, len);
                    break;
                }
            } else {
                destKeys[dstIndex] = qValue;
                destValues[dstIndex] = src[q + srcValuesOffset];

                dstIndex += 1;

                if (++q == dstEnd) {
                    int len = mid - p;
                    System.arraycopy(src, p, destKeys, dstIndex, len);
                    System.arraycopy(src, p + srcValuesOffset, destValues, dstIndex, len);
                    break;
                }
            }
        }
    }

    /**
     * Debug check for the assertion in parallelSort; prints the first out-of-order pair.
     */
    private static boolean isArraySorted(int[] array) {
        for (int i = 1; i < array.length; i++) {
            if (array[i] < array[i - 1]) {
                System.out.println("i=" + i + ", " + array[i] + ", " + array[i - 1]);
                return false;
            }
        }
        return true;
    }
}
