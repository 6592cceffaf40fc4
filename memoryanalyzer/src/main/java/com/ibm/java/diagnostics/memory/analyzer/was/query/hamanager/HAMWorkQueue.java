/*
 * A Memory Analyzer query that lists the items waiting in HA manager work queues as an outbound
 * object list. With no queue argument, it visits every instance of the WorkQueue class in the
 * snapshot and merges their ivWorkItems lists in the order the queues are found. With a queue
 * argument, it reads only that queue. If a queue's ivWorkItems field cannot be resolved, the query
 * returns a warning section instead of any list.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.util.IProgressListener;

@Name("Work Queue Items")
@Category("IBM Extensions/WebSphere Application Server/HA Manager")
@Help("Provides a list of work items in that WorkQueue\n\n")
public class HAMWorkQueue extends BasePlugin {
	/**
	 * The class name findObjects matches when no queue is given.
	 */
	public static final String CLASS_WORK_QUEUE = "com.ibm.ws.hamanager.impl.WorkQueue";

	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory=false)
	public IObject workQueue;

	public IResult execute(IProgressListener listener) throws Exception {
		List<IObject> workItems = null;
		// All queues are scanned, but the first queue whose items field resolves to null ends the
		// whole query with the warning section, and items gathered from earlier queues are
		// dropped.
		if (workQueue == null) {
			for (int wq : findObjects(snapshot, CLASS_WORK_QUEUE)) {
				IObject itemsObj = getItemsList(snapshot.getObject(wq));
				IResult result = checkItems(itemsObj);
				if (result != null) {
					return result;
				}
				List<IObject> workItems2 = processWorkQueue(itemsObj, snapshot);
				if (workItems == null) {
					workItems = new ArrayList<IObject>(); 
				}
				workItems.addAll(workItems2);
			}
			// No WorkQueue instances were found, so the result is an empty list rather than a
			// failure on workItems.size().
			if (workItems == null) {
				workItems = new ArrayList<IObject>();
			}
		} else {
			IObject itemsObj = getItemsList(workQueue);
			IResult result = checkItems(itemsObj);
			if (result != null) {
				return result;
			}
			workItems = processWorkQueue(itemsObj, snapshot);
		}
		// The outbound result takes snapshot ids, so each gathered item is reduced to its object
		// id; e.g. two queues with 2 and 3 items give 5 ids, in queue order.
		int[] workItemIds = new int[workItems.size()];
		for (int i = 0; i < workItems.size(); i++) {
			workItemIds[i] = workItems.get(i).getObjectId();
		}
		return new ObjectListResult.Outbound(snapshot, workItemIds);
	}

	private IObject getItemsList(IObject parent) throws SnapshotException {
		IObject itemsObj = MATHelper.resolveIObject(parent, "ivWorkItems");
		return itemsObj;
	}

	/**
	 * A null items object means the field could not be read; the caller returns this section
	 * unchanged in place of the object list.
	 */
	private IResult checkItems(IObject itemsObj) {
		if (itemsObj == null) {
			SectionSpec report = new SectionSpec("HAManager WorkQueues");
			report.add(MATHelper.getPHDWarningSpec());
			report.add(MATHelper.getNoMemoryContentsResult());
			return report;
		}
		return null;
	}

	private List<IObject> processWorkQueue(IObject workQueue, ISnapshot snapshot) throws SnapshotException {
		return MATHelper.resolveList(workQueue, snapshot);
	}
}
