/*
 * Builds a Memory Analyzer query that shows threads as an outgoing-references tree with three
 * extra columns: last dispatch time, estimated hung time in milliseconds, and the same time as
 * readable text. execute picks the root threads, either those HungThreads reports as hung or every
 * java.lang.Thread, and hands them to the inner tree class. Each tree node caches its formatted
 * dispatch time and its hung time, so each value is computed once, on the first column read or
 * sort comparison that needs it. The hung time is the snapshot creation time minus the thread
 * object's startTime field, and the tree is presorted on it, largest first.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

/**
 * Presents a list of (potentially) hung threads.
 * 
 */
@Name("Hung Threads List")
@Category("IBM Extensions/WebSphere Application Server/Hung Threads")
@Help("List any threads that may be hung.\n\n")
public class HungThreadsList extends BasePlugin {
	
	/**
	 * When false, every java.lang.Thread in the snapshot becomes a root instead of only the
	 * threads HungThreads reports.
	 */
	@Argument(isMandatory = false)
	public boolean showOnlyHungThreads = true;
	
	public IResult execute(IProgressListener listener)
			throws Exception {
		
		int[] hungThreadIds = null;
		if (showOnlyHungThreads) {
			hungThreadIds = HungThreads.getHungThreadIds(snapshot);
		} else {
			hungThreadIds = findObjects(snapshot, "java.lang.Thread");
		}
		
		return new HungThreadsListOutgoingReferencesTree(snapshot, hungThreadIds, listener);
	}
	public class HungThreadsListOutgoingReferencesTree extends OutgoingReferencesTree {
		
		/**
		 * Column index to presort on; with the added columns at 3, 4 and 5, this is the hung time
		 * in milliseconds.
		 */
		private final static int sortIndex = 4;

		public HungThreadsListOutgoingReferencesTree(ISnapshot snapshot, int[] roots,
				IProgressListener listener) throws SnapshotException {
			super(snapshot, roots, listener);
		}

		@Override
		protected Column[] getColumnsOverride(IDecorator decorator) {
			return combineColumns(super.getColumnsOverride(decorator), 
					new Column[] {
						new Column("Last Dispatch Time", Date.class),
						new Column("Estimated Time Hung (ms)", Long.class),
						new Column("Estimated Time Hung", String.class)
					});
		}
		
		@Override
		protected Object getColumnValueAdditional(int columnIndex,
				Node node) throws SnapshotException {
			// only the added columns are handled here
			HungThreadsListNode nd = (HungThreadsListNode)node;
			switch (columnIndex) {
			case 3:
				// The formatted time is cached on the node, and an empty string marks a node with
				// no usable startTime so the lookup is not repeated.
				if (nd.LastDispatchTime == null) {
					Long startTime = getStartTime(nd);
					if (startTime != null) {
						Date startTimeDate = new Date(startTime.longValue());
						if (startTimeDate != null) {
							DateFormat format = MATHelper.getSnapshotDateFormat(snapshot);
							nd.LastDispatchTime = format.format(startTimeDate);
						}
					}
					if (nd.LastDispatchTime == null) {
						nd.LastDispatchTime = "";
					}
				}
				return nd.LastDispatchTime;
			case 4:
				ensureHungTime(nd);
				return nd.HungTime;
			case 5:
				ensureHungTime(nd);
				// Zero means unknown (no startTime, no dump date, or a start after the dump), so
				// the cell is blank rather than a duration.
				return (nd.HungTime <= 0L) ? "" : MATHelper.processMilliseconds(nd.HungTime);
			default:
				return null;
			}
		}

		private void ensureHungTime(HungThreadsListNode nd)
				throws SnapshotException {
			if (nd.HungTime == null) {
				nd.HungTime = getHungTime(nd);
			}
		}

		/**
		 * Folds the -1 'unknown' result of getHungTime(long) and any non-positive difference into
		 * 0, so the cache and the sort only ever see 0 or positive values.
		 */
		private long getHungTime(HungThreadsListNode nd)
				throws SnapshotException {
			Long startTime = getStartTime(nd);
			if (startTime != null) {
				long hungTime = getHungTime(startTime.longValue());
				if (hungTime > 0L) {
					return hungTime;
				}
			}
			return 0L;
			
		}

		@Override
		protected int getPresortedIndex() {
			return sortIndex;
		}

		@Override
		protected Column.SortDirection getPresortedDirection() {
			return Column.SortDirection.DESC;
		}

		@Override
		protected void sortNodes(List<Node> nodes, int presortedColumn) {
			if (presortedColumn == sortIndex) {
				Collections.sort(nodes, new Comparator<Node>() {
					public int compare(Node o1, Node o2) {
						HungThreadsListNode x = (HungThreadsListNode)o1;
						HungThreadsListNode y = (HungThreadsListNode)o2;
						try {
							ensureHungTime(x);
							ensureHungTime(y);
							// Comparing y to x puts the longest hung time first, matching the DESC
							// presort direction.
							return y.HungTime.compareTo(x.HungTime);
						} catch (SnapshotException e) {
							// compare cannot throw checked exceptions, so the failure goes to
							// MATHelper.raiseException and 0 is returned if control comes back.
							MATHelper.raiseException(e);
							return 0;
						}
					}
				});
			} else {
				super.sortNodes(nodes, presortedColumn);
			}
		}
		private Long getStartTime(Node nd) throws SnapshotException {
			Long startTime = MATHelper.resolveValueLong(snapshot.getObject(nd.objectId), "startTime");
			// A startTime of zero or less is treated as absent, so such threads get neither a
			// dispatch time nor a hung time.
			if (startTime != null && startTime <= 0L) {
				startTime = null;
			}
			return startTime;
		}
		/**
		 * @param startTime last dispatch time
		 * @return the hung time, or -1 if it cannot be determined
		 * @throws SnapshotException 
		 */
		public long getHungTime(long startTime) throws SnapshotException {
			TimeZone tz = MATHelper.getSnapshotTimeZone(snapshot);
			Calendar calStart = 
				(tz == null) ? new GregorianCalendar()
						: new GregorianCalendar(tz);
			calStart.setTimeInMillis(startTime);
			EnhancedInstant dumpTime = MATHelper.getSnapshotCreationDate(snapshot);
			if (dumpTime != null) {
				// Example: a dump created at 10,000 ms and a start at 4,000 ms give 6,000; a start
				// at 12,000 ms gives a negative difference and falls through to -1.
				long diff = dumpTime.getTimeInMillis() - calStart.getTimeInMillis();
				if (diff >= 0L)
					return diff;
			}
			return -1L;
		}
		@Override
		protected Node createNode(int objectId, boolean firstLevel) {
			// Creating this node type is what lets the column and sort code cast every node to
			// HungThreadsListNode.
			return new HungThreadsListNode(objectId, firstLevel);
		}

		public class HungThreadsListNode extends Node {
			public String LastDispatchTime;
			public Long HungTime;
			public HungThreadsListNode(int objectId, boolean firstLevel) {
				super(objectId, firstLevel);
			}
		}
	}

}
