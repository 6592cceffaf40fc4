/*
 * Prints the results of EJBContainerLockAnalyzer as text: first each ContainerTx with its owner
 * when one was found, then each lock with its bean id, home bean class, Lock object, locker and
 * any waiters. Arguments are ignored and all data comes from the analyzer taken from the context.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

class EJBContainerLockCommand extends Command {
    
    final EJBContainerLockAnalyzer analyzer;
    
    EJBContainerLockCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);
        analyzer = context.getAnalyzer(EJBContainerLockAnalyzer.class);
    }
    
    static class EJBContainerLock {
        int beanId = -1;
        int lock = -1;
        int containerTxLocker = -1;
        List<Integer> containerTxWaiters = new ArrayList<>();
    }
    
    @Override
    void run(List<String> args) {
        out.println("Locking ContainerTx Threads");
        out.println("---------------------------");
        // Records come in ascending heap index order, as the analyzer built them from a TreeSet.
        for (EJBContainerLockAnalyzer.ContainerTx containerTx : analyzer.containerTxs) {
            out.append(heap.format(containerTx.object));
            // The thread is appended only when it was found.
            if (containerTx.thread == -1) {
                out.println();
            } else {
                out.append(" Thread: ").println(heap.format(containerTx.thread));
            }
        }
        
        out.println();
        out.println("EJB Container Locks");
        out.println("-------------------");
        for (EJBContainerLockAnalyzer.EJBLock lock : analyzer.locks) {
            out.append(heap.format(lock.beanId));
            if (lock.homeBean == -1) {
                out.println();
            } else {
                // The home bean is shown by its class name rather than as a formatted object.
                out.append(" (").append(objectClassName(lock.homeBean)).println(')');
            }
            out.append(" Lock:   ").println(heap.format(lock.lock));
            // A missing locker prints the literal -1 instead of a formatted object.
            out.append(" Locker: ").println(lock.containerTxLocker == -1 ? "-1" : heap.format(lock.containerTxLocker));
            if (!lock.containerTxWaiters.isEmpty()) {
                out.println(" Waiters:");
                for (int waiter : lock.containerTxWaiters) {
                    out.append("  ").println(heap.format(waiter));
                }
            }
        }
    }
}
