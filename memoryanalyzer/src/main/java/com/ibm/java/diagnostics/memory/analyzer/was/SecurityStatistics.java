/*
 * Plain mutable holder with one int and one long public field, and no behaviour.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

public class SecurityStatistics {

    public int  authCacheEntries;
    public long authCacheHeap;

}
