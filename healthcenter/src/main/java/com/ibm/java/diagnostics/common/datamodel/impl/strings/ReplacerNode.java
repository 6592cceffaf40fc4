package com.ibm.java.diagnostics.common.datamodel.impl.strings;

public class ReplacerNode {

    ReplacerNode[] nextNode;
    /** action:
    0 = no match so far
    1 = start of match
    2... - index into the match table, offset by 2.
    */
    byte[] action;
    /** Match table index, offset by 2, of a key that ends at this node; 0 for none. */
    byte endAction;

    /**
     * n is unused; both tables always hold 256 entries, one per character code.
     */
    public ReplacerNode(int n) {
        nextNode = new ReplacerNode[256];
        action = new byte[256];
    }

}
