/*
 * Finds EJB container locks in a heap and the ContainerTx objects that hold or wait on them, then
 * tries to tie each ContainerTx to an owning object. analyze first scans every object whose class
 * is LockManager, walks one of its Hashtables entry by entry and records one EJBLock per entry,
 * filling in the bean id, home bean, Lock, locker and waiters found among the entry's references.
 * It then gathers the distinct ContainerTx indices from those locks and follows parent references
 * up to a single owner. Results stay in locks and containerTxs for a command to print; every value
 * is a heap index, with -1 meaning not found.
 */
package com.ibm.ws.heapdump;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class EJBContainerLockAnalyzer extends Analyzer {
    
    /**
     * Tracing is on when the shared Analyzer flag is set or when this system property is set to
     * true, as Boolean.getBoolean reads it; all trace output goes to standard error.
     */
    private static final boolean debug = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugEJBContainerLockAnalyzer");
    
    /**
     * Its backwardsReferences flag decides whether the first or the second Hashtable met while
     * scanning a LockManager or a Lock is the one read.
     */
    private final ReferenceDirectionAnalyzer refDirAnalyzer;
    
    /**
     * One Hashtable entry of a LockManager table; each field is a heap index, left at -1 when the
     * entry held no such reference.
     */
    static class EJBLock {
        int beanId = -1;
        int lock = -1;
        int containerTxLocker = -1;
        /**
         * Waiting ContainerTx indices in the order found; the same index can appear more than
         * once.
         */
        List<Integer> containerTxWaiters = new ArrayList<>();
        /**
         * Resolved from the BeanId through EJBContainerAnalyzer.getBeanIdHomeBean, so it stays -1
         * when no BeanId was seen.
         */
        int homeBean = -1;
    }
    
    /**
     * Filled by analyze in table order and read by EJBContainerLockCommand; empty until analyze
     * has run.
     */
    final List<EJBLock> locks = new ArrayList<>();
    
    /**
     * A distinct ContainerTx index with the index of its owner, or -1 when the parent chain could
     * not be followed to exactly one owner.
     */
    static class ContainerTx {
        int object;
        int thread = -1;
    }
    
    final List<ContainerTx> containerTxs = new ArrayList<>();
    
    EJBContainerLockAnalyzer(AnalyzerContext context) {
        super(context);
        refDirAnalyzer = context.getAnalyzer(ReferenceDirectionAnalyzer.class);
    }
    
    @Override
    void analyze() {
        // Every heap object is tested, so several LockManagers all add their locks to the same
        // list.
        for (int lm = 0; lm < heap.size(); ++lm) {
            if (objectClassNameEquals(lm, false, "com/ibm/ejs/container/lock/LockManager")) {
                if (debug) System.err.println("Found " + heap.format(lm));
                // Toggle that picks the Hashtable to read: without backwards references the first
                // one is read, otherwise the first is skipped and the second read. For example,
                // with tables A then B and backwards references, A flips useTable to true and B is
                // walked.
                boolean useTable = !refDirAnalyzer.backwardsReferences;
                // Scanning starts one past refsBegin, so the first reference slot is never tested.
                for (int r = heap.refsBegin(lm) + 1, rend = heap.refsEnd(lm); r < rend; ++r) {
                    int table = heap.ref(r);
                    if (objectClassNameEquals(table, false, "java/util/Hashtable")) {
                        if (debug) System.err.println(" " + heap.format(table));
                        if (useTable) {
                            useTable = false;
                            int array = findRef(table, true, "java/util/Hashtable$Entry");
                            if (array != -1) {
                                if (debug) System.err.println("  " + heap.format(array));
                                for (int e = heap.refsBegin(array) + 1, eend = heap.refsEnd(array); e < eend; ++e) {
                                    int entry = heap.ref(e);
                                    // Slots for which isClass is true are passed over; every other
                                    // slot heads a chain of entries linked through their
                                    // Hashtable$Entry reference.
                                    if (!heap.isClass(entry)) {
                                        if (debug) System.err.println("   " + heap.format(entry));
                                        do {
                                            EJBLock lock = new EJBLock();
                                            // The lock is added before its references are read, so
                                            // an entry holding none of the expected types still
                                            // yields a record with all fields at -1.
                                            locks.add(lock);
                                            int nextEntry = -1;
                                            for (int r2 = heap.refsBegin(entry) + 1, r2end = heap.refsEnd(entry); r2 < r2end; ++r2) {
                                                int r2val = heap.ref(r2);
                                                if (objectClassNameEquals(r2val, false, "java/util/Hashtable$Entry")) {
                                                    nextEntry = r2val;
                                                } else if (objectClassNameEquals(r2val, false, "com/ibm/ejs/container/ContainerTx")) {
                                                    if (debug) System.err.println("    " + heap.format(r2val));
                                                    // A ContainerTx held directly by the entry counts as
                                                    // the locker; a later holder-table lookup under the
                                                    // Lock can overwrite it.
                                                    lock.containerTxLocker = r2val;
                                                } else if (objectClassNameEquals(r2val, false, "com/ibm/ejs/container/BeanId")) {
                                                    if (debug) System.err.println("    " + heap.format(r2val));
                                                    lock.beanId = r2val;
                                                    lock.homeBean = EJBContainerAnalyzer.getBeanIdHomeBean(heap, r2val);
                                                } else if (objectClassNameEquals(r2val, false, "com/ibm/ejs/container/lock/Lock")) {
                                                    if (debug) System.err.println("    " + heap.format(r2val));
                                                    lock.lock = r2val;
                                                    // Same first-or-second choice as useTable, but with
                                                    // no break, so the flag keeps alternating and every
                                                    // other Hashtable under the Lock is read.
                                                    boolean useHolderTable = !refDirAnalyzer.backwardsReferences;
                                                    for (int r3 = heap.refsBegin(r2val) + 1, r3end = heap.refsEnd(r2val); r3 < r3end; ++r3) {
                                                        int r3val = heap.ref(r3);
                                                        if (objectClassNameEquals(r3val, false, "java/util/Hashtable")) {
                                                            if (debug) System.err.println("     " + heap.format(r3val));
                                                            if (useHolderTable) {
                                                                useHolderTable = false;
                                                                int waiterTableArray = findRef(r3val, true, "java/util/Hashtable$Entry");
                                                                if (waiterTableArray != -1) {
                                                                    if (debug) System.err.println("      " + heap.format(waiterTableArray));
                                                                    for (int r4 = heap.refsBegin(waiterTableArray) + 1, r4end = heap.refsEnd(waiterTableArray); r4 < r4end; ++r4) {
                                                                        int waiterEntry = heap.ref(r4);
                                                                        if (!heap.isClass(waiterEntry)) {
                                                                            if (debug) System.err.println("       " + heap.format(waiterEntry));
                                                                            // Each non-class slot overwrites the locker, so the
                                                                            // value kept comes from the last slot scanned and is
                                                                            // -1 when that slot holds no ContainerTx.
                                                                            lock.containerTxLocker = findRef(waiterEntry, false, "com/ibm/ejs/container/ContainerTx");
                                                                            if (debug && lock.containerTxLocker != -1) System.err.println("        " + heap.format(lock.containerTxLocker));
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                if (debug) System.err.println("      Skipping waiter table");
                                                                useHolderTable = true;
                                                            }
                                                        } else if (objectClassNameEquals(r3val, false, "java/util/Vector")) {
                                                            if (debug) System.err.println("     " + heap.format(r3val));
                                                            // The Vector's element array is located with
                                                            // findRef; each non-class element is then scanned
                                                            // from refsBegin itself, not one past it, and every
                                                            // ContainerTx it references becomes a waiter.
                                                            int waiterArray = findRef(r3val, true, "java/lang/Object");
                                                            if (waiterArray != -1) {
                                                                if (debug) System.err.println("      " + heap.format(waiterArray));
                                                                for (int r4 = heap.refsBegin(waiterArray) + 1, r4end = heap.refsEnd(waiterArray); r4 < r4end; ++r4) {
                                                                    int waiter = heap.ref(r4);
                                                                    if (!heap.isClass(waiter)) {
                                                                        for (int r5 = heap.refsBegin(waiter), r5end = heap.refsEnd(waiter); r5 < r5end; ++r5) {
                                                                            int waiterTx = heap.ref(r5);
                                                                            if (objectClassNameEquals(waiterTx, false, "com/ibm/ejs/container/ContainerTx")) {
                                                                                if (debug) System.err.println("      " + heap.format(waiterTx));
                                                                                lock.containerTxWaiters.add(waiterTx);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The chain ends when the entry held no
                                            // Hashtable$Entry reference, leaving nextEntry at -1.
                                            entry = nextEntry;
                                        } while (entry != -1);
                                    }
                                }
                            }
                            // Only the chosen table is walked; the break ends the scan of this
                            // LockManager's references.
                            break;
                        } else {
                            if (debug) System.err.println("  Skipping waitTable");
                            useTable = true;
                        }
                    }
                }
            }
        }
        
        // First collect all the container tx
        Set<Integer> containerTxIndices = new TreeSet<>();
        // The TreeSet drops duplicates, so a ContainerTx that both holds and waits, or waits on
        // several locks, is resolved once, in ascending index order.
        for (EJBLock lock : locks) {
            if (lock.containerTxLocker != -1) {
                containerTxIndices.add(lock.containerTxLocker);
            }
            for (int waiter : lock.containerTxWaiters) {
                containerTxIndices.add(waiter);
            }
        }

        for (int containerTxIndex : containerTxIndices) {
            ContainerTx containerTx = new ContainerTx();
            containerTx.object = containerTxIndex;
            // Added before the search, so a failure at any step of the chain below also leaves
            // thread at -1.
            containerTxs.add(containerTx);

            // Walks up parent references: ContainerTx, then EJSDeployedSupport, an Object array, a
            // FastStack and another Object array; findParentRef returns -1 when a step is missing
            // and the walk stops there.
            int ejsDS = findParentRef(containerTxIndex, false, "com/ibm/ejs/container/EJSDeployedSupport");
            if (ejsDS != -1) {
                if (debug) System.err.println(heap.format(containerTxIndex));
                if (debug) System.err.println(" " + heap.format(ejsDS));
                int objectArr = findParentRef(ejsDS, true, "java/lang/Object");
                if (objectArr != -1) {
                    if (debug) System.err.println("  " + heap.format(objectArr));
                    int stack = findParentRef(objectArr, false, "com/ibm/ejs/util/FastStack");
                    if (stack != -1) {
                        if (debug) System.err.println("   " + heap.format(stack));
                        int threadLocalArr = findParentRef(stack, true, "java/lang/Object");
                        if (threadLocalArr != -1) {
                            if (debug) System.err.println("    " + heap.format(threadLocalArr));
                            int parentRefsBegin = heap.parentRefsBegin(threadLocalArr);
                            int parentRefsEnd = heap.parentRefsEnd(threadLocalArr);
                            // Exactly one parent reference is required; with zero or several the
                            // owner is ambiguous and thread stays -1. For example, begin 40 and
                            // end 41 gives one parent, parentRef(40).
                            if (parentRefsBegin + 1 == parentRefsEnd) {
                                containerTx.thread = heap.parentRef(heap.parentRefsBegin(threadLocalArr));
                            } else {
                                if (debug) System.err.println("     Failed to find thread");
                                // The ContainerTx stays in containerTxs with no thread.
                                if (debug) for (int parentRef = parentRefsBegin; parentRef < parentRefsEnd; ++parentRef) {
                                    System.err.println("      " + heap.format(heap.parentRef(parentRef)));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
