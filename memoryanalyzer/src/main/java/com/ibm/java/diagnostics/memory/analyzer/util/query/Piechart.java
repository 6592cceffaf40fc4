/*
 * Draws a pie chart of retained heap for a chosen set of objects. The IDs are read once and walked
 * twice. The first pass sums their retained sizes into the total given to PieFactory, which must
 * be known before it is built. The second pass adds one slice per object.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("Create Pie Chart")
@Category("IBM Extensions/Utilities")
@Help("Bake a pie (chart) from an arbitrary set of objects.\n\n")
public class Piechart extends BasePlugin {
    @Argument
    public IHeapObjectArgument objects;

	public IResult execute(IProgressListener listener) throws Exception {
        int[] ids = objects.getIds(listener);

        long total=0;

        // For two objects retaining 300 and 100 bytes, the total is 400.
        for(int id:ids) {
            total+=snapshot.getRetainedHeapSize(id);
        }

        PieFactory oven = new PieFactory(snapshot, total);

        for(int id:ids) {
            oven.addSlice(id);
        }

        return new QuerySpec("Pie chart", oven.build());
    }
}
