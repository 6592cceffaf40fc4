/*
 * Reports a naive retained size for one object. MATHelper.calculateNaiveRetainedHeapSize walks the
 * object's outgoing references up to maxdepth levels, optionally skipping classes, and returns
 * Statistics whose Total becomes the reported figure. If the walk stopped at the depth limit, a
 * warning line is appended so the figure is read as partial.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Statistics;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Calculate Naive Retained Heap Size")
@Category("IBM Extensions/Utilities")
@Help("Naively sum the shallow heap sizes of all outgoing references of an object. "
	+ "This may be useful if you know that some object is self-contained and the "
	+ "'source' of all outgoing references, but that some other object(s) have "
	+ "references into said object's graph (therefore, its retained heap will not "
	+ "include the retained heaps of those references). "
	+ "A similar analysis can be done using a Customized Retained Set with an exclude list."
	+ "\n\n")
public class CalculateNaiveRetainedHeapSize extends BasePlugin {	
	
	@Argument public IObject object;
	/**
	 * Default depth limit; when the walk reaches it, HitMaxDepth is set in the returned Statistics
	 * and the warning below is added.
	 */
	@Argument public int maxdepth = 100;
	@Argument public boolean skipClasses;
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		listener.beginTask("Calculating Naive Retained Heap Size", 1);
		IResult result = null;
		try {
			Statistics stats = MATHelper.calculateNaiveRetainedHeapSize(snapshot, object.getObjectId(), maxdepth, skipClasses, listener);
			StringBuilder sb = new StringBuilder();
			sb.append("Naive Retained Heap Size = " + MATHelper.formatNumberWithBytes(stats.Total) + MATHelper.getNewline(true));
			if (stats.HitMaxDepth) {
				sb.append("WARNING: Reached max depth of " + maxdepth + ". Stopped at that level. Change -maxdepth to go farther." + MATHelper.getNewline(true));
			}
			// The true flag makes TextResult treat the built text as HTML.
			result = new TextResult(sb.toString(), true);
			listener.worked(1);
		} finally {
			listener.done();
		}
		return result;
	}
	
}
