package com.ibm.java.diagnostics.memory.analyzer.cognosbi.experiment;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

public class BarChart {
 
	@Argument
	public IHeapObjectArgument objects;
	private ISnapshot snapshot = null;
 
	/**
	 * Only stores the snapshot; it must be called before createChart(IProgressListener), which
	 * reads it.
	 */
	public void createChart(ISnapshot snapshot) {
		this.snapshot = snapshot;
	}
	
	public QuerySpec createChart(IProgressListener listener) throws SnapshotException {
		int[] ids = objects.getIds(listener);
		// The sum of retained sizes is the pie total; slices that overlap in retained memory are
		// counted more than once.
		long total = 0;
		for (int id : ids) {
			total += snapshot.getRetainedHeapSize(id);
		}
 
		// The class PieFactory does the formatting. Pass in the snapshot and the
		// sum of all sizes.
		PieFactory oven = new PieFactory(snapshot, total);
 
		// Now, for each object, add a 'slice' to the chart. If there is
		// only one object, the chart will still work, albeit with only one slice.
		for (int id : ids) {
			oven.addSlice(id);
		}
 
		return new QuerySpec("Pie chart", oven.build());
	}
 
	public static void main(String[] args) {
	}
}
