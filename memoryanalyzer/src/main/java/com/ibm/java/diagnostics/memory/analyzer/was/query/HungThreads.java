package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Finds the worker threads of the server's thread pools that may be hung: a worker busy on one
 * request (its startTime, the last dispatch time, is set) for longer than the hung thread threshold
 * when the dump was taken.
 */
public class HungThreads {
    public static final String CLAZZ_WORKER = "com.ibm.ws.util.ThreadPool$Worker"; //$NON-NLS-1$

    /** A request running this long (10 minutes) counts as hung. */
    public static final long HUNG_THRESHOLD_MILLIS = 10L * 60L * 1000L;

    /**
     * Whether the worker thread has been on its current request for longer than the threshold; false
     * when it is idle or the dump time is unknown.
     */
    public static boolean isThreadHung(IObject worker) throws SnapshotException {
        Long startTime = MATHelper.resolveValueLong(worker, "startTime"); //$NON-NLS-1$
        // A start time of zero or below means the worker is not on a request.
        if (startTime == null || startTime <= 0L)
            return false;
        EnhancedInstant dumpTime = MATHelper.getSnapshotCreationDate(worker.getSnapshot());
        // The comparison is strict. For example, a dump at 1,000,000 ms and a start at 300,000 ms
        // give 700,000 ms, which is above 600,000, so the worker is hung; exactly 600,000 is not.
        return dumpTime != null && dumpTime.getTimeInMillis() - startTime > HUNG_THRESHOLD_MILLIS;
    }

    /** The object ids of all hung worker threads. */
    public static int[] getHungThreadIds(ISnapshot snapshot) throws SnapshotException {
        List<Integer> hung = new ArrayList<Integer>();
        for (int id : BasePlugin.findObjects(snapshot, CLAZZ_WORKER)) {
            if (isThreadHung(snapshot.getObject(id)))
                hung.add(id);
        }
        return BasePlugin.getArrayIntegers(hung);
    }

    /**
     * Counts the hung workers of one thread pool (the workers whose this$0 is the pool) and adds them
     * to hungThreads.
     */
    public static int getThreadPoolHungCount(IObject pool, List<IObject> hungThreads) throws SnapshotException {
        ISnapshot snapshot = pool.getSnapshot();
        int count = 0;
        for (int id : snapshot.getInboundRefererIds(pool.getObjectId())) {
            IObject worker = snapshot.getObject(id);
            // Only a pool's referrers are scanned, and a worker counts only when its this$0 field
            // is this pool.
            if (worker.getClazz().doesExtend(CLAZZ_WORKER) && worker.resolveValue("this$0") == pool //$NON-NLS-1$
                    && isThreadHung(worker)) {
                hungThreads.add(worker);
                count++;
            }
        }
        return count;
    }

    /** The hung threads as the Hung Threads List query shows them (longest hung first). */
    public static IResult getHungThreadsResult(ISnapshot snapshot, IProgressListener listener, int[] hungThreadIds)
            throws SnapshotException {
        HungThreadsList query = new HungThreadsList();
        query.snapshot = snapshot;
        // The tree is an inner class of the query, so it needs a query instance whose snapshot is
        // set first.
        return query.new HungThreadsListOutgoingReferencesTree(snapshot, hungThreadIds, listener);
    }
}
