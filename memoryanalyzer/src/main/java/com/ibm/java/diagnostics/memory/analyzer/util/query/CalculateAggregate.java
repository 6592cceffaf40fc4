/*
 * Computes one statistic (sum, mean, median, minimum or maximum) over the retained or shallow heap
 * sizes of a chosen object set. execute gathers the ids and calls calculate. calculate sorts the
 * id array in place by the target size, using sort and a SnapshotComparator subclass, then reads
 * sizes back through that same comparator's getVal. Median, minimum and maximum depend on that
 * ascending order, while sum and mean only use the comparator as a size lookup. The result is
 * rounded and returned as text.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("Calculate Aggregate")
@Category("IBM Extensions/Utilities")
@Help("Calculate an aggregate function for a set of objects.\n\n")
public class CalculateAggregate extends BasePlugin {
	
	@Argument public IHeapObjectArgument objects;
	@Argument public AggregateType type = AggregateType.Sum;
	@Argument public AggregateTarget target = AggregateTarget.RetainedHeapSize;
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		// calculate reorders ids in place, and it throws IllegalArgumentException for an empty
		// selection before any progress task begins.
		final int[] ids = objects.getIds(listener);
		final double result = calculate(snapshot, ids, type, target);
		IResult iresult = null;
		
		final String desc = type + " on the " + target + " of " + ids.length + " objects";
		listener.beginTask("Calculating " + desc, 1);
		try {
			// The double is rounded to a whole byte count before formatting, so a mean of 1234.5
			// is shown as 1235.
			iresult = new TextResult("Result of " + desc + " = " + MATHelper.formatNumberWithBytes(Math.round(result), true, 2));
			listener.worked(1);
		} finally {
			listener.done();
		}
		return iresult;
	}
	
	public static double calculate(ISnapshot snapshot, int[] objects, AggregateType type, AggregateTarget target) throws SnapshotException {
		double result = 0;

		if (null == objects || objects.length == 0) throw new IllegalArgumentException("Aggregate statistics cannot be calculated on an empty set of objects.");
		
		SnapshotComparator comparator = null; 
		
		// Setup Sort Order
		switch (target) {
		case RetainedHeapSize:
			comparator = new RetainedHeapSizeComparator(snapshot);
			sort (snapshot, objects, comparator);
			break;
		case ShallowHeapSize:
			comparator = new ShallowHeapSizeComparator(snapshot);
			sort(snapshot, objects, comparator);
			break;
		default:
			break;
		}
		
		switch (type) {
		case Sum:
			double total=0;
			for (int i=0; i<objects.length; ++i) {
				total += comparator.getVal(objects[i]);
			}
			result = total;
			break;
		case Mean:
			double total2=0;
			for (int i=0; i<objects.length; ++i) {
				total2 += comparator.getVal(objects[i]);
			}
			result = total2/objects.length;
			break;

		case Median:
			// With an even count this takes the upper middle element: for sizes 10, 20, 30, 40 the
			// index is 4/2 = 2, giving 30 rather than 25.
			result = comparator.getVal(objects[objects.length/2]);
			break;

		case Minimum:
			// Minimum and maximum are simply the first and last entries, because the comparators
			// sort ascending.
			result = comparator.getVal(objects[0]);
			break;

		case Maximum:
			result = comparator.getVal(objects[objects.length-1]);
			break;
			
		default:
			throw new SnapshotException("Unsupported Type");
		}
		
		return result;
	}
	
	/**
	 * Arrays.sort has no overload taking an int array with a Comparator, so the ids are boxed into
	 * Integer, sorted, and written back over the caller's array.
	 */
	public static void sort(ISnapshot snapshot, int[] objects, Comparator<Integer> comparator) throws SnapshotException {
		// create a temporary array of Integer object wrappers to allow use of `compare(Object x, y)`
		final Integer[] ar = new Integer[objects.length];
		int l = objects.length;
		for(int i=0; i<l; ++i) {
			ar[i] = objects[i];
		}
		
		Arrays.sort(ar, comparator);
		
		for(int i=0; i<l; ++i) {
			objects[i] = ar[i];
		}
	}
	
	/**
	 * Sizes are fetched from the snapshot on every comparison and again in calculate, so each
	 * getVal call is a snapshot lookup.
	 */
	public static abstract class SnapshotComparator implements Comparator<Integer> {
		protected ISnapshot snapshot;

		public SnapshotComparator(ISnapshot snapshot) {
			this.snapshot = snapshot;
		}
		
		@Override
		public int compare(Integer x, Integer y) {
			try {
				final double xval = getVal(x);
				final double yval = getVal(y);
				// Equal sizes compare as 0 and otherwise the smaller size orders first. A
				// SnapshotException is handed to MATHelper.raiseException, and if that returns,
				// the pair is treated as equal.
				if (xval == yval) return 0;
				return (xval < yval ? -1 : 1);
			} catch (SnapshotException e) {
				MATHelper.raiseException(e);
			}
			return 0;
		}
		
		protected abstract double getVal(Integer objectId) throws SnapshotException;
	}
	
	public static class RetainedHeapSizeComparator extends SnapshotComparator {
		public RetainedHeapSizeComparator(ISnapshot snapshot) {
			super(snapshot);
		}
		@Override
		protected double getVal(Integer x) throws SnapshotException {
			return snapshot.getRetainedHeapSize(x);
		}
		
	}
	
	public static class ShallowHeapSizeComparator extends SnapshotComparator {
		public ShallowHeapSizeComparator(ISnapshot snapshot) {
			super(snapshot);
		}
		@Override
		protected double getVal(Integer x) throws SnapshotException {
			return snapshot.getHeapSize(x.intValue());
		}
		
	}
	

}
