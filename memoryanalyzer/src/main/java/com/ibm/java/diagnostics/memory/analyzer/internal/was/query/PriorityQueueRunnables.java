package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

/**
 * Investigates WXS object leak described in PM30264.
 */
@Name("Priority Queue Runnables")
@Category("IBM Extensions/Internal/WebSphere eXtreme Scale")
@Help("Lists all Runnables waiting in WXS PriorityQueues. This is to find the issue in APAR PM30264. If experiencing CPU creep, take multiple heapdumps over time and run this on both of them. After running each one, click on the Histogram button and note the number of instances.\n\n")
public class PriorityQueueRunnables extends BasePlugin
{
	@Override
	public IResult execute(IProgressListener listener) throws Exception
	{
		// Every PriorityQueue in the snapshot is a starting point. Each nested loop below follows
		// one reference hop and keeps only targets of the expected class.
		int[] priorityQueueObjects = findObjects(snapshot, "java.util.PriorityQueue", true);
		
		// An object referenced from several runnables is added once per reference, not once
		// overall.
		List<Integer> objects = new ArrayList<Integer>();
		
		// PriorityQueue.queue -> Object[] -> ScheduledThreadPoolExecutor$ScheduledFutureTask -> FutureTask.sync -> RunnableAdapter.task -> ScheduledRunnable.command -> the referenced object
		for (int priorityQueueObject : priorityQueueObjects)
		{
			// PriorityQueue.queue -> Object[] -> ScheduledThreadPoolExecutor$ScheduledFutureTask
			for (int objid : findOutboundObjectsByClass(snapshot, priorityQueueObject, "java.lang.Object["))
			{
				// PriorityQueue.queue -> Object[] -> ScheduledThreadPoolExecutor$ScheduledFutureTask -> FutureTask.sync
				for (int futureTask : findOutboundObjectsByClass(snapshot, objid, "java.util.concurrent.ScheduledThreadPoolExecutor$ScheduledFutureTask"))
				{
					// PriorityQueue.queue -> Object[] -> ScheduledThreadPoolExecutor$ScheduledFutureTask -> FutureTask.sync -> RunnableAdapter.task
					for (int sync : findOutboundObjectsByClass(snapshot, futureTask, "java.util.concurrent.FutureTask$Sync"))
					{
						// PriorityQueue.queue -> Object[] -> ScheduledThreadPoolExecutor$ScheduledFutureTask -> FutureTask.sync -> RunnableAdapter.task -> ScheduledRunnable.command
						for (int adapter : findOutboundObjectsByClass(snapshot, sync, "java.util.concurrent.Executors$RunnableAdapter"))
						{
							// Only WXS ScheduledRunnable wrappers are followed. Other runnables
							// waiting in the same queues are ignored.
							for (int runnable : findOutboundObjectsByClass(snapshot, adapter, "com.ibm.ws.objectgrid.thread.Executor$ScheduledRunnable"))
							{
								// the objects referenced by the ScheduledRunnable are the ones of interest
								for (int outbound : snapshot.getOutboundReferentIds(runnable))
								{
									IObject runnableObj = snapshot.getObject(outbound);
									// An instance's outbound referents include its class object,
									// which would otherwise be counted once for every runnable.
									if (!MATHelper.isClassObject(runnableObj))
									{
										String objclazz = MATHelper.getClassName(runnableObj);
										// "contains" also matches Executor's inner classes, so
										// wrapper and executor objects drop out and only the
										// scheduled payload remains.
										if (!objclazz.contains("com.ibm.ws.objectgrid.thread.Executor"))
										{
											// if we got here, outbound is the object likely causing the issue
											objects.add(outbound);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		int[] objectIds = getArrayIntegers(objects);
		// The ids are handed to MAT's built-in histogram, so per-class instance counts can be
		// compared across heapdumps.
		SnapshotQuery histogram = SnapshotQuery.lookup("histogram", snapshot);
		
		// we have our object IDs, lets list the histogram
		histogram.setArgument("objects", objectIds);
		
		return histogram.execute(listener);
	}
}
