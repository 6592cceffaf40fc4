/*
 * Flattens the contents of tree-shaped maps into one list of objects. For each selected object,
 * execute uses the object in its backingMap field when there is one, reads that object's root
 * field and passes the root to processNode. processNode walks nodes iteratively through their
 * left, right, prev and next fields, collecting the non-class elements of each node's values
 * array. One processed set spans all selected maps, so a node reached twice is read once. The
 * collected elements are shown as an outgoing references tree.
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
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("List TreeMap/TreeSet Objects")
@Category("IBM Extensions/Utilities")
@Help("Create a flat list of objects held within a TreeMap or TreeSet.\n\n")
public class ListTreeMapObjects extends BasePlugin {
    @Argument(isMandatory=true)
    public IHeapObjectArgument objects;

	public IResult execute(IProgressListener listener) throws Exception {
        int[] maps = objects.getIds(listener);

        final int numTasks = maps.length;

        listener.beginTask("Interrogating TreeMap Information", numTasks);

        try {
            SetInt set = new SetInt();
            SetInt processed = new SetInt();

            for(int map:maps) {
                IObject object = snapshot.getObject(map);
                // Objects with no backingMap field resolve to null and are used as they are.
                IObject backingMap = (IObject) object.resolveValue("backingMap");
                if (backingMap!=null) {
                    object = backingMap;
                }
                // An empty map has a null root, and processNode then returns at once.
                IObject node = (IObject) object.resolveValue("root");
                processNode(snapshot, set, processed, node);
                MATHelper.workedAnotherOne(listener, numTasks);
            }

            return new OutgoingReferencesTree(snapshot, set.toArray(), listener);
        }
        finally {
            listener.done();
        }
	}

    private void processNode(ISnapshot snapshot, SetInt set, SetInt processed, IObject node) throws SnapshotException {
        if (node==null) return;

        int nodeId = node.getObjectId();

        Stack<Integer> stack = new Stack<Integer>();

        stack.push(nodeId);

        while(stack.size()>0) {
            nodeId=stack.pop();

            node = snapshot.getObject(nodeId);

            // A node can be pushed more than once before it is popped, for example when it is both
            // one node's right child and another's next. This check therefore repeats the one made
            // when pushing.
            if (!processed.contains(nodeId)) {
                processed.add(nodeId);

                // A node with no values field adds nothing, but its neighbours are still followed.
                IArray values = (IArray) node.resolveValue("values");

                if (values!=null) {
                    for(NamedReference val:values.getOutboundReferences()) {
                        IObject el = val.getObject();
                        if (el!=null) {
                            int id = el.getObjectId();
                            if (!snapshot.isClass(id)) {
                                set.add(id);
                            }
                        }
                    }
                }

                // Following prev and next as well as left and right also reaches nodes that are
                // linked only as a list.
                addIfNotNull(node.resolveValue("left"), stack, processed);
                addIfNotNull(node.resolveValue("right"), stack, processed);
                addIfNotNull(node.resolveValue("prev"), stack, processed);
                addIfNotNull(node.resolveValue("next"), stack, processed);
            }
        }
    }

    /**
     * Skips null fields and IDs already processed. Any non-null value is cast to IObject.
     */
    private void addIfNotNull(Object val, Stack<Integer> stack, SetInt processed) {
        if (val!=null) {
            IObject obj=(IObject) val;
            int id=obj.getObjectId();
            if (!processed.contains(id)) stack.push(id);
        }
    }
}
