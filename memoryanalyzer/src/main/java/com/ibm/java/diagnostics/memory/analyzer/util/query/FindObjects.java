/*
 * Collects every object reachable through outgoing references from one start object whose class
 * name contains a given substring. execute passes the chosen object and pattern to find, which
 * wraps play in a one-unit progress task. play walks the graph depth-first with an explicit stack
 * and fills the caller's result set. Class objects are neither followed nor matched.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Stack;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.util.IProgressListener;

@Name("Find Objects")
@Category("IBM Extensions/Utilities")
@Help("Find an object of a particular class in the outgoing references tree of another object.\n\n")
public class FindObjects extends BasePlugin {
    @Argument()
    public IObject object;

    /**
     * The default empty pattern matches every reachable non-class object, since every string
     * contains "".
     */
    @Argument()
    public String pattern="";

	public IResult execute(IProgressListener listener) throws Exception {
        /*
         * Launch the query...
         */

        return new ObjectListResult.Outbound(snapshot, find(snapshot, listener, object.getObjectId(), pattern));
    }

    /**
     * Public and static, so other code can run the same search. The listener reports only the
     * start and end of the task, not progress per object.
     */
    public static int[] find(ISnapshot snapshot, IProgressListener listener, int objectId, String pattern) throws SnapshotException {
        SetInt result = new SetInt();

        listener.beginTask("Traversing object graph...", 1);

        try {
            play(snapshot, result, objectId, pattern);

            return result.toArray();
        }
        finally {
            listener.done();
        }
    }

    public static void play(ISnapshot snapshot, SetInt result, int objectId, String pattern) throws SnapshotException {
        // lookedAt stops cycles and shared references from being pushed twice. The start object is
        // marked up front so that it is never pushed again.
        SetInt lookedAt = new SetInt();

        lookedAt.add(objectId);

        Stack<Integer> stack = new Stack<Integer>();

        stack.push(objectId);

        while(stack.size()>0){
            int[] outbounds = snapshot.getOutboundReferentIds(stack.pop());

            for(int outbound:outbounds){
                if (snapshot.isClass(outbound)) continue; // Avoid anything in java.lang.Class...

                if (!lookedAt.contains(outbound)) {
                    lookedAt.add(outbound);
                    stack.push(outbound);
                }

                // The match test runs for every reference, including ones already visited; the
                // contains check keeps each ID once in the result.
                IObject obj = snapshot.getObject(outbound);
                String className = MATHelper.getClassName(obj);

                if (className.contains(pattern)) {
                    if (!result.contains(outbound)) {
                        result.add(outbound);
                    }
                }
            }
        }
    }
}
