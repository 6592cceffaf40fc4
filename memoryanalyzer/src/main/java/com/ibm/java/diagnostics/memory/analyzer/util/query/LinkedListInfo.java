/*
 * Lists the items held in linked-list structures by walking from each chosen object through chains
 * of entry objects. execute lowercases the entry class name and runs play for every selected ID.
 * All runs feed one result set, which is shown as an outgoing references tree. play follows only
 * referents whose class equals the entry class. It records every other non-class referent, both of
 * the start object and of each entry.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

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
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("List Linked List Objects")
@Category("IBM Extensions/Utilities")
@Help("Provide information on a Linked List.\n\n")
public class LinkedListInfo extends BasePlugin {
    @Argument(isMandatory=true)
    public IHeapObjectArgument objects;

    /**
     * Compared for an exact class name, ignoring case, so subclasses or differently named entry
     * types are not followed.
     */
    @Argument
    public String itemClass = "java.util.LinkedList$Entry";

    public IResult execute(IProgressListener listener) throws Exception {
        SetInt set = new SetInt();

        if (objects!=null){
            int[] ids = objects.getIds(listener);

            final int numTasks = ids.length;

            listener.beginTask("Interrogating Linked List Information", numTasks);

            try {
                for (int id:ids) {
                    play(snapshot, set, id, itemClass.toLowerCase());
                    MATHelper.workedAnotherOne(listener, numTasks);
                }
            }
            finally {
                listener.done();
            }
        }

        return new OutgoingReferencesTree(snapshot, set.toArray(), listener);
    }

    /**
     * compare must already be lowercase, since only the class name is lowercased here. For a list
     * pointing at entry E1, which holds item A and next entry E2, which holds item B, the set gets
     * A and B. It also gets any other non-entry field values of the list object itself.
     */
    public static void play(ISnapshot snapshot, SetInt set, int objectId, String compare) throws SnapshotException {
        Stack<Integer> stack = new Stack<Integer>();

        stack.push(objectId);

        // Records entries already queued, so a chain of entries that loops back on itself still
        // ends.
        SetInt entriesSet = new SetInt();

        while(stack.size()>0){
            int[] outbounds = snapshot.getOutboundReferentIds(stack.pop());

            for(int outbound:outbounds){
                if (snapshot.isClass(outbound)) continue;

                // It's possible to have a circular structure!

                IObject obj = snapshot.getObject(outbound);
                String className = MATHelper.getClassName(obj).toLowerCase();

                if (className.equals(compare)) {
                    if (!entriesSet.contains(outbound)) {
                        entriesSet.add(outbound);
                        stack.push(outbound);
                    }
                }
                else {
                    // Non-entry referents are added but not followed, so objects nested inside an
                    // item are not listed.
                    set.add(outbound);
                }
            }
        }
    }
}
