package com.ibm.java.diagnostics.data;

import com.ibm.java.diagnostics.core.messages.MessageTypeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Append-only list of key and string pairs held in fixed-size blocks, with string matches
 * translated to tree indexes on demand.
 */
public class StringList implements Serializable {

    private static final long serialVersionUID = -8583833016148119475L;
    protected static final Logger logger = Logger.getAnonymousLogger();

    protected final ArrayList<String[]> data = new ArrayList<String[]>();
    protected final ArrayList<long[]> keys = new ArrayList<long[]>();

    protected final int blockSize;
    protected static final int DEFAULT_BLOCK_SIZE = 1000;
    protected int index = 0;
    protected String[] block;
    protected long[] keyblock;
    /**
     * A zero entry means not yet looked up, so a real tree index of 0 is looked up again each
     * time.
     */
    protected int[] map; // cached tree indexes, one entry per added item
    protected boolean isDirty = false;
    protected Tree tree;
    protected int total = 0;
    protected boolean sealed = false;

    /**
     * @param tree
     */
    public StringList(Tree tree) {
        this(tree, DEFAULT_BLOCK_SIZE);
    }

    public StringList(Tree tree, int size) {
        this.blockSize = size;
        this.tree = tree;
        addBlock();
    }

    /**
     * @param tree
     */
    public void setTree(Tree tree) {
        this.tree = tree;
    }

    /**
     * Append an item onto the end of the list, note no checks on duplicates.
     * 
     * @param key
     * @param string
     */
    public void add(long key, String string) {
        // After seal() the list cannot grow, so toArray gives a complete result.
        if (sealed) {
            throw new IllegalStateException(MessageTypeData.ERROR_LIST_SEALED.getMessage());
        }

        isDirty = true;
        total++;
        block[index] = string;
        keyblock[index++] = key;
        // A full block is replaced at once, so the current block always has room and may be empty.
        if (index == block.length) {
            addBlock();
        }
    }

    /**
     * Array indexes are not valid on the return value
     * 
     * @param key
     * @return the associated string or null if no match
     */
    public String get(long key) {
        int blockCount = 0;

        // Linear scan in insertion order; with duplicate keys the first match wins. Unfilled slots
        // hold key 0 and a null string.
        for (long[] block : keys) {
            int itemCount = 0;
            for (long item : block) {
                if (item == key) {
                    return data.get(blockCount)[itemCount];
                }

                itemCount++;
            }
            blockCount++;
        }

        return null;
    }

    private void addBlock() {
        index = 0;
        block = new String[blockSize];
        keyblock = new long[blockSize];
        data.add(block);
        keys.add(keyblock);
    }

    private void reset() {
        // Any add discards all cached tree indexes, as the map is sized to the current total.
        map = new int[total];
        isDirty = false;
    }

    /**
     * The results are array indexes
     * 
     * @param criteria
     * @return the list of all items in the data set that match the given object
     */
    public List<Integer> find(Object criteria) {
        // build a list of ranges (indexes) that match.
        // we then go and see discover where those ranges lie in the array
        if (map == null || isDirty) {
            reset();
        }
        ArrayList<Integer> results = new ArrayList<Integer>();
        int mapindex = 0;
        int blockCount = 0;

        for (String[] block : data) {
            int itemCount = 0;
            for (String item : block) {
                // Calling equals on the criteria lets unfilled null slots be compared; a null
                // criteria throws.
                if (criteria.equals(item)) {

                    if (map[mapindex] == 0) {
                        // mapping not done yet, do it now
                        map[mapindex] = tree.find(keys.get(blockCount)[itemCount]); // block0[index] == key, block1[index1] == key etc
                    }

                    if (map[mapindex] != -1) {
                        results.add( map[mapindex] );
                    } else {
                        // Matches whose key the tree cannot find are logged and left out of the
                        // results.
                        logger.log(Level.SEVERE, MessageTypeData.ERROR_MAP_FAILURE.getMessage());
                    }

                }

                mapindex++;
                itemCount++;
            }
            blockCount++;
        }

        return results;
    }


    /**
     * NB this is not safe to use until seal() is called and the add operations complete. You could get a partial result back
     * 
     * @return a new array containing all of the data as provided with the add() method. Do not use this if you can help it!
     */
    public String[] toArray() {
        // the last block in data is the current, partially filled one
        int fullBlocks = data.size() - 1;
        // For example with block size 1000, three blocks and index 5 this gives 2005 elements.
        int max = fullBlocks * blockSize + index;
        String[] result = new String[max];

        int insertAt = 0;

        // All of the full arrays first
        for (int i = 0; i < fullBlocks; i++) {
            System.arraycopy(data.get(i), 0, result, insertAt, blockSize);
            insertAt += blockSize;
        }

        // Now the smaller remainder
        System.arraycopy(block, 0, result, insertAt, index);

        return result;
    }


    public void seal() {
        sealed = true;
    }

    public boolean isSealed() {
        return sealed;
    }
}
