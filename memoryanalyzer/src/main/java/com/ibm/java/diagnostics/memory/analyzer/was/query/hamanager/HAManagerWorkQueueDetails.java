/*
 * Builds a report section from a heap snapshot that breaks down the items waiting on work queue
 * objects, with counts and retained heap per group. execute collects the queue objects (every
 * WorkQueue instance, or the single queue given as an argument), resolves each one's ivWorkItems
 * list and hands the items to processItems. processItems runs one Worker per item, either inline
 * or on a fixed thread pool. Each Worker turns its item, by class name, into a group, agent or
 * bulletin board callback record and appends it to synchronized lists shared by all workers. Once
 * every worker has finished, execute groups these records by several keys and adds one counts
 * table per grouping, while the static helpers decode the serialized subject and post bytes and
 * main prints one deserialized message read from a file.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.WASHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.query.drs.DRSKey;
import com.ibm.java.diagnostics.memory.analyzer.was.query.wlm.IWLM;
import com.ibm.java.diagnostics.memory.analyzer.was.query.wlm.WLMFactory;
import com.ibm.java.diagnostics.memory.analyzer.was.serialization.DRSCacheMsgImpl;
import com.ibm.pd.parse.serialization.DeserializedObject;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

@Name("Work Queue Analysis")
@Category("IBM Extensions/WebSphere Application Server/HA Manager")
@CommandName("ham_work_queue_analysis")
@Help("Useful when you have an OOM on the work queues.\n\n")
public class HAManagerWorkQueueDetails extends BasePlugin
{
	/**
	 * The heap snapshot every lookup and retained-size calculation runs against; it is the only
	 * mandatory argument.
	 */
	@Argument
	public ISnapshot snapshot;
	
	/**
	 * When set, only this queue is analyzed; when null, execute searches the snapshot for every
	 * instance of the work queue class.
	 */
	@Argument(isMandatory=false)
	public IObject workQueue;
	
	/**
	 * Enables decoding of the posted values on bulletin board callbacks whose subject marks an
	 * active cluster set; the decoded records feed the subject-type table.
	 */
	@Argument(isMandatory=false)
	public boolean analyzeBulletinBoardPosts;
	
	/**
	 * Enables deserialization of agent callback messages, which is the only source of the DRS
	 * cause, action and cache instance tables; without it those three tables stay empty.
	 */
	@Argument(isMandatory=false)
	public boolean analyzeAgentCallbackData;
	
	/**
	 * Enables sorting bulletin board subjects into subject types and collecting DRS keys for the
	 * two DRS post tables.
	 */
	@Argument(isMandatory=false)
	public boolean analyzeBulletinBoardSubjects;
	
	/**
	 * Cache instance name whose deserialized agent messages are written to the info log in full;
	 * null matches no message because the comparison calls equals on the message's instance name.
	 */
	@Argument(isMandatory=false)
	public String analyzeAgentCallbackDataDumpDRSCache;
	
	/**
	 * Values of 1 or less run every worker on the calling thread; larger values create a pool of
	 * that many threads for each queue processed.
	 */
	@Argument(isMandatory=false)
	public int concurrency = 1;
	
	/**
	 * Static, so it is shared by every run in the same JVM and the missing-WLM warning appears at
	 * most once per process.
	 */
	static private boolean firstWLMWarning = true;
	
	/**
	 * Fills the report in a fixed order: queue statistics, counts by item type, four group
	 * callback tables, agent callbacks, three DRS agent tables, then the bulletin board tables.
	 * All tables are built from lists that are complete only after processItems has returned for
	 * every queue.
	 */
	public IResult execute(org.eclipse.mat.util.IProgressListener listener) throws Exception
	{
		
		SectionSpec report = new SectionSpec("HAManager Work Queue Details");
		
		int[] workQIDs = null;
		if (workQueue == null)
		{
			workQIDs = this.findObjects(snapshot, "com.ibm.ws.hamanager.impl.WorkQueue");
		}
		else
		{
			workQIDs = new int[] { workQueue.getObjectId() };
		}
		
		// This local variable shadows the workQueue argument field, so from here on workQueue
		// means the queue currently being resolved.
		IObject workQueue = null;
		List<IObject> workItems = null;
		// Concurrent maps because they are handed to workers that may run on pool threads.
		Map<String, List<Holder>> m = new ConcurrentHashMap<String, List<Holder>>();
		Map<String, List<Holder>> byServer = new ConcurrentHashMap<String, List<Holder>>();
		int totalItems = 0;
		
		// Synchronized lists because pooled workers append to them at the same time; they are only
		// read after processItems has waited for the pool to finish.
		List<HAManagerWorkQueueItem> items = Collections.synchronizedList(new ArrayList<HAManagerWorkQueueItem>());
		List<AgentDRSHolder> drsAgents = Collections.synchronizedList(new ArrayList<AgentDRSHolder>());
		List<BulletinBoardData> boardData = Collections.synchronizedList(new ArrayList<BulletinBoardData>());
		
		for (int i = 0; i < workQIDs.length; i++)
		{
			workQueue = snapshot.getObject(workQIDs[i]);
			listener.beginTask("Resolving work queue item list " + (i + 1) + " of " + workQIDs.length, 1);
			workItems = MATHelper.resolveList(MATHelper.resolveIObject(workQueue, "ivWorkItems"), snapshot);
			listener.done();
			// A queue whose item list cannot be resolved or is empty adds nothing to totalItems
			// and starts no processing task.
			if (workItems != null && workItems.size() > 0)
			{
				int t = workItems.size();
				totalItems += t;
				listener.beginTask("Processing " + MATHelper.formatNumberWithCommas(t) + " work queue items", t);
				// The finally block closes the progress task even when processing throws, so the
				// task calls stay balanced.
				try
				{
					processItems(listener, m, byServer, workItems, t, items, drsAgents, boardData);
				}
				finally
				{
					listener.done();
				}
			}
		}
		
		// Can be smaller than totalItems, because items of an unrecognized class are only warned
		// about and items skipped after cancellation are never added.
		int work= items.size();
		
		List<SimpleListItem> stats = new ArrayList<SimpleListItem>();
		stats.add(new SimpleListItem("Work Queues Items", "" + totalItems));
		// A single retained size for all queues together, so objects shared between queues are
		// counted once rather than once per queue.
		stats.add(new SimpleListItem("Total Retained Heap of Work Queues", ""
				+ MATHelper.formatNumberWithBytes(MATHelper.getCustomizedRetainedSetSize(snapshot, listener, workQIDs), false, 0)));
		report.add(new QuerySpec("Work Queue Statistics", SimpleListItem.createListResult(stats)));
		
		listener.beginTask("Analyzing All Items", work);
		{
			// Resolve types here
			Map<String, Integer> totalCounts = new HashMap<String, Integer>();
			Map<String, SetInt> totalObjects = new HashMap<String, SetInt>();
			Integer i;
			SetInt s;
			// Tallies every item under its description. A SetInt of object ids is kept next to
			// each count so the retained size can be computed per group.
			for (HAManagerWorkQueueItem item : items)
			{
				String name = item.getDescription();
				i = totalCounts.get(name);
				if (i == null)
					i = 0;
				i += 1;
				totalCounts.put(name, i);
				s = totalObjects.get(name);
				if (s == null)
				{
					s = new SetInt();
					totalObjects.put(name, s);
				}
				s.add(item.objectId);
				MATHelper.workedAnotherOne(listener, work);
			}
			listener.done();

			List<SimpleListItem> table1 = new ArrayList<SimpleListItem>();
			// Each row reads like "3 (retaining 1,024 bytes)" for three items of one description.
			// HashMap iteration decides the row order, so that order is unspecified.
			for (Map.Entry<String, Integer> kv : totalCounts.entrySet())
			{
				table1.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener, totalObjects.get(kv.getKey()).toArray()), false, 0)
						+ ")"));
			}
			report.add(new QuerySpec("Work Queue Item Counts by Type", SimpleListItem.createListResult(table1)));
		}
		
		// Group callback analysis
		analyzeGroupCallbacks(listener, report, items, "Operation", new Function<HAManagerGroupCallback, String>()
				{
			public String apply(HAManagerGroupCallback groupCallback) {
				return groupCallback.Operation.toString();
			};
				});
		analyzeGroupCallbacks(listener, report, items, "Callback", new Function<HAManagerGroupCallback, String>()
		{
	public String apply(HAManagerGroupCallback groupCallback) {
		return groupCallback.Callback;
	};
		});
		analyzeGroupCallbacks(listener, report, items, "Group Name", new Function<HAManagerGroupCallback, String>()
		{
	public String apply(HAManagerGroupCallback groupCallback) {
		return groupCallback.GroupName;
	};
		});
		analyzeGroupCallbacks(listener, report, items, "Sender", new Function<HAManagerGroupCallback, String>()
		{
	public String apply(HAManagerGroupCallback groupCallback) {
		return groupCallback.Sender;
	};
		});
		
		// Agent call back analysis
		{
			// Groups agent callbacks by operation. Non-agent items still advance the progress bar
			// so the task reaches its total of work.
			List<SimpleListItem> table7 = new ArrayList<SimpleListItem>();
			listener.beginTask("Analyzing Agent Callbacks", work);
			Map<String, Integer> agentCounts = new HashMap<String, Integer>();
			Map<String, SetInt> agentObjects = new HashMap<String, SetInt>();
			Integer i;
			SetInt s;
			for (HAManagerWorkQueueItem item : items)
			{
				if (item instanceof HAManagerAgentCallback)
				{
					HAManagerAgentCallback agentCallback = (HAManagerAgentCallback) item;
					String name = agentCallback.Operation.toString();
					i = agentCounts.get(name);
					if (i == null)
						i = 0;
					i += 1;
					agentCounts.put(name, i);
					s = agentObjects.get(name);
					if (s == null)
					{
						s = new SetInt();
						agentObjects.put(name, s);
					}
					s.add(item.objectId);
				}
				MATHelper.workedAnotherOne(listener, work);
			}
			listener.done();
			
			for (Map.Entry<String, Integer> kv : agentCounts.entrySet())
			{
				table7.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener,
										agentObjects.get(kv.getKey()).toArray()), false, 0)
						+ ")"));
			}
			report.add(new QuerySpec("Agent Call Back Counts by Operation", SimpleListItem.createListResult(table7)));
		}
		
		// Cause
		{
			List<SimpleListItem> table8 = new ArrayList<SimpleListItem>();
			Map<Integer, Integer> damap = new HashMap<Integer, Integer>();
			Map<Integer, SetInt> damapObjects = new HashMap<Integer, SetInt>();
			Integer j;
			SetInt s;
			// drsAgents is empty unless analyzeAgentCallbackData was set, which gives an empty
			// table here.
			for (AgentDRSHolder ah : drsAgents)
			{
				int name = ah.Cause;
				j = damap.get(name);
				if (j == null)
					j = 0;
				j += 1;
				damap.put(name, j);
				s = damapObjects.get(name);
				if (s == null)
				{
					s = new SetInt();
					damapObjects.put(name, s);
				}
				s.add(ah.objectId);
			}
			// Cause keeps its default of -1 when no invalidation cause was found and is shown as
			// UNKNOWN. Any other value is used as an index into the ACTIONS table, so a cause of 2
			// is labelled with ACTIONS[2].
			for (Map.Entry<Integer, Integer> kv : damap.entrySet())
			{
				table8.add(new SimpleListItem(
						kv.getKey() == -1 ? "UNKNOWN" : "" + DRSCacheMsgImpl.ACTIONS[kv.getKey()], kv.getValue()
						+ " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener,
										damapObjects.get(kv.getKey()).toArray()), false, 0)
						+ ")"));
			}
			report.add(new QuerySpec("DRS Agent Call Backs by Cause", SimpleListItem.createListResult(table8)));
		}
		
		// Action
		{
			List<SimpleListItem> table10 = new ArrayList<SimpleListItem>();
			Map<Integer, Integer> damapA = new HashMap<Integer, Integer>();
			Map<Integer, SetInt> damapAObjects = new HashMap<Integer, SetInt>();
			Integer j;
			SetInt s;
			for (AgentDRSHolder ah : drsAgents)
			{
				int name = ah.Action;
				j = damapA.get(name);
				if (j == null)
					j = 0;
				j += 1;
				damapA.put(name, j);
				s = damapAObjects.get(name);
				if (s == null)
				{
					s = new SetInt();
					damapAObjects.put(name, s);
				}
				s.add(ah.objectId);
			}
			// The action read from the message is used as an index into the MESSAGE_TYPE table to
			// label each row.
			for (Map.Entry<Integer, Integer> kv : damapA.entrySet())
			{
				table10.add(new SimpleListItem(
						kv.getKey() == -1 ? "UNKNOWN" : "" + DRSCacheMsgImpl.MESSAGE_TYPE[kv.getKey()], kv.getValue()
						+ " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener,
										damapAObjects.get(kv.getKey()).toArray()), false, 0)
						+ ")"));
			}
			report.add(new QuerySpec("DRS Agent Call Backs by Action", SimpleListItem.createListResult(table10)));
		}
		
		// Instance
		{
			List<SimpleListItem> table9 = new ArrayList<SimpleListItem>();
			Map<String, Integer> damapC = new HashMap<String, Integer>();
			Map<String, SetInt> damapCObjects = new HashMap<String, SetInt>();
			Integer j;
			SetInt s;
			for (AgentDRSHolder ah : drsAgents)
			{
				// Instance may be null when the message carried no instance name. HashMap accepts
				// a null key, and the label concatenation turns it into the text "null".
				String name = ah.Instance;
				j = damapC.get(name);
				if (j == null)
					j = 0;
				j += 1;
				damapC.put(name, j);
				s = damapCObjects.get(name);
				if (s == null)
				{
					s = new SetInt();
					damapCObjects.put(name, s);
				}
				s.add(ah.objectId);
			}
			for (Map.Entry<String, Integer> kv : damapC.entrySet())
			{
				table9.add(new SimpleListItem("" + kv.getKey(), kv.getValue() + " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener,
										damapCObjects.get(kv.getKey()).toArray()), false, 0)
						+ ")"));
			}
			report.add(new QuerySpec("DRS Agent Call Backs by Cache Instance", SimpleListItem.createListResult(table9)));
		}
		
		// Bulletin board 
		{
			List<SimpleListItem> table3 = new ArrayList<SimpleListItem>();
			listener.beginTask("Analyzing Bulletin Board Posts", work);
			Map<String, Integer> bbCounts = new HashMap<String, Integer>();
			Map<String, SetInt> bbObjects = new HashMap<String, SetInt>();
			List<DRSKey> drsKeys = new ArrayList<DRSKey>();
			Integer i;
			SetInt s;
			// Groups bulletin board callbacks by board name and, when subject analysis is on,
			// sorts each subject into one type by substring tests.
			for (HAManagerWorkQueueItem item : items)
			{
				if (item instanceof HAManagerBulletinBoardCallback)
				{
					HAManagerBulletinBoardCallback bbCallback = (HAManagerBulletinBoardCallback) item;
					String name = bbCallback.BoardName;
					i = bbCounts.get(name);
					if (i == null)
						i = 0;
					i += 1;
					bbCounts.put(name, i);
					s = bbObjects.get(name);
					if (s == null)
					{
						s = new SetInt();
						bbObjects.put(name, s);
					}
					s.add(item.objectId);
					
					// The tests run in order and the first match wins, so a subject containing
					// both "CLUSTERNAME=" and "weighted=" is counted only as CLUSTERNAME. The DRS
					// key test runs before all the others.
					if (analyzeBulletinBoardSubjects)
					{
						String str = bbCallback.SubjectDecoded;
						if (DRSKey.isDRSKey(str))
						{
							boardData.add(new BulletinBoardDataWrapper("DRS", item.objectId));
							// The key is parsed from the decoded identity map rather than the
							// flattened text. Its objectId is set so the DRS tables below can sum
							// retained heap.
							DRSKey drsKey = DRSKey.parseKey(bbCallback.SubjectIentities);
							drsKey.objectId = item.objectId;
							drsKeys.add(drsKey);
						}
						else if (str.contains("cell=") && str.contains("Scope=") && str.contains("name="))
						{
							boardData.add(new BulletinBoardDataWrapper("CellScopeName", item.objectId));
						}
						else if (str.contains("IIOPClusterMemberDescriptionDistinction="))
						{
							boardData.add(new BulletinBoardDataWrapper("IIOPClusterMemberDescriptionDistinction", item.objectId));
						}
						else if (str.contains("CLUSTERNAME="))
						{
							boardData.add(new BulletinBoardDataWrapper("CLUSTERNAME", item.objectId));
						}
						else if (str.contains("weighted="))
						{
							boardData.add(new BulletinBoardDataWrapper("weighted", item.objectId));
						}
						else if (str.contains("COMPONENT="))
						{
							boardData.add(new BulletinBoardDataWrapper("COMPONENT", item.objectId));
						}
						else if (str.contains("type=MBean"))
						{
							boardData.add(new BulletinBoardDataWrapper("MBean", item.objectId));
						}
						else if (str.contains("Type=ActiveClusterSet"))
						{
							boardData.add(new BulletinBoardDataWrapper("ActiveClusterSet", item.objectId));
						}
						else if (str.contains("SelectionClusterMemberDescriptionDistinction"))
						{
							boardData.add(new BulletinBoardDataWrapper("SelectionClusterMemberDescriptionDistinction", item.objectId));
						}
						else if (str.contains("uid="))
						{
							boardData.add(new BulletinBoardDataWrapper("uid", item.objectId));
						}
						else if (str.contains("MEMBERNAME"))
						{
							boardData.add(new BulletinBoardDataWrapper("MEMBERNAME", item.objectId));
						}
						else
						{
							// A subject that matches no test is logged with its object address and
							// given no type, though it was already counted under its board name.
							MATHelper.raiseInfo("Unknown subject (" + MATHelper.toHex(snapshot.mapIdToAddress(item.objectId)) + "): " + str);
						}
					}
				}
				MATHelper.workedAnotherOne(listener, work);
			}
			listener.done();

			for (Map.Entry<String, Integer> kv : bbCounts.entrySet())
			{
				table3.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener, bbObjects.get(kv.getKey()).toArray()), false, 0)
						+ ")"));
			}
			report.add(new QuerySpec("Bulletin Board Post Counts by Board Name", SimpleListItem.createListResult(table3)));
			
			// boardData now holds two kinds of entries: the subject-type wrappers added above and
			// any post records the workers decoded from posted values. All of them are grouped
			// together by their description.
			Map<String, Integer> bbPosts = new HashMap<String, Integer>();
			Map<String, SetInt> bbPostsObjects = new HashMap<String, SetInt>();
			for (BulletinBoardData post : boardData)
			{
				String name = post.getDescription();
				i = bbPosts.get(name);
				if (i == null)
					i = 0;
				i += 1;
				bbPosts.put(name, i);
				s = bbPostsObjects.get(name);
				if (s == null)
				{
					s = new SetInt();
					bbPostsObjects.put(name, s);
				}
				s.add(post.objectId);
			}
			
			List<SimpleListItem> table6 = new ArrayList<SimpleListItem>();
			for (Map.Entry<String, Integer> kv : bbPosts.entrySet())
			{
				table6.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
						+ MATHelper.formatNumberWithBytes(
								MATHelper.getCustomizedRetainedSetSize(snapshot, listener, bbPostsObjects.get(kv.getKey()).toArray()),
								false, 0) + ")"));
			}
			report.add(new QuerySpec("Bulletin Board Post Counts by Subject \"Type\"", SimpleListItem.createListResult(table6)));
			
			{
				// Each DRS key is counted twice, once under its cache instance and once under its
				// originating server, so both tables add up to the same total.
				Map<String, Integer> bbDRSCaches = new HashMap<String, Integer>();
				Map<String, SetInt> bbDRSCachesObjects = new HashMap<String, SetInt>();
				Map<String, Integer> bbDRSServers = new HashMap<String, Integer>();
				Map<String, SetInt> bbDRSServersObjects = new HashMap<String, SetInt>();
				for (DRSKey drsKey : drsKeys)
				{
					i = bbDRSCaches.get(drsKey.CacheInstance);
					if (i == null)
						i = 0;
					i += 1;
					bbDRSCaches.put(drsKey.CacheInstance, i);
					
					s = bbDRSCachesObjects.get(drsKey.CacheInstance);
					if (s == null)
					{
						s = new SetInt();
						bbDRSCachesObjects.put(drsKey.CacheInstance, s);
					}
					s.add(drsKey.objectId);
					
					i = bbDRSServers.get(drsKey.OriginatingServer);
					if (i == null)
						i = 0;
					i += 1;
					bbDRSServers.put(drsKey.OriginatingServer, i);
					
					s = bbDRSServersObjects.get(drsKey.OriginatingServer);
					if (s == null)
					{
						s = new SetInt();
						bbDRSServersObjects.put(drsKey.OriginatingServer, s);
					}
					s.add(drsKey.objectId);
				}
				List<SimpleListItem> table4 = new ArrayList<SimpleListItem>();
				for (Map.Entry<String, Integer> kv : bbDRSCaches.entrySet())
				{
					table4.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
							+ MATHelper.formatNumberWithBytes(
									MATHelper.getCustomizedRetainedSetSize(snapshot, listener,
											bbDRSCachesObjects.get(kv.getKey()).toArray()), false, 0) + ")"));
				}
				report.add(new QuerySpec("Bulletin Board WLM DRS Post Counts by Cache Instance", SimpleListItem
						.createListResult(table4)));
				List<SimpleListItem> table5 = new ArrayList<SimpleListItem>();
				for (Map.Entry<String, Integer> kv : bbDRSServers.entrySet())
				{
					table5.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
							+ MATHelper.formatNumberWithBytes(
									MATHelper.getCustomizedRetainedSetSize(snapshot, listener,
											bbDRSServersObjects.get(kv.getKey()).toArray()), false, 0) + ")"));
				}
				report.add(new QuerySpec("Bulletin Board WLM DRS Post Counts by Originating Server", SimpleListItem
						.createListResult(table5)));
			}
		}
		
		return report;
	}
	
	/**
	 * Shared by the four group callback tables. Non-group items are skipped but still tick the
	 * progress bar, and the key function decides which field the counts are grouped by.
	 */
	private void analyzeGroupCallbacks(IProgressListener listener, SectionSpec report,
			List<HAManagerWorkQueueItem> items, String categoryName,
			Function<HAManagerGroupCallback, String> evaluator) throws SnapshotException
	{
		int work= items.size();
		List<SimpleListItem> table2 = new ArrayList<SimpleListItem>();
		listener.beginTask("Analyzing Group Callbacks by " + categoryName, work);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Map<String, SetInt> groupedObjects = new HashMap<String, SetInt>();
		Integer i;
		SetInt s;
		for (HAManagerWorkQueueItem item : items)
		{
			if (item instanceof HAManagerGroupCallback)
			{
				HAManagerGroupCallback groupCallback = (HAManagerGroupCallback) item;
				String str = evaluator.apply(groupCallback);
				i = counts.get(str);
				if (i == null)
					i = 0;
				i += 1;
				counts.put(str, i);
				s = groupedObjects.get(str);
				if (s == null)
				{
					s = new SetInt();
					groupedObjects.put(str, s);
				}
				s.add(item.objectId);
			}
			MATHelper.workedAnotherOne(listener, work);
		}
		listener.done();
		
		for (Map.Entry<String, Integer> kv : counts.entrySet())
		{
			table2.add(new SimpleListItem(kv.getKey(), kv.getValue() + " (retaining "
					+ MATHelper.formatNumberWithBytes(
							MATHelper.getCustomizedRetainedSetSize(snapshot, listener, groupedObjects.get(kv.getKey()).toArray()), false,
							0) + ")"));
		}
		report.add(new QuerySpec("Group Callback Counts by " + categoryName, SimpleListItem.createListResult(table2)));
	}
	
	/**
	 * Handles one work item. It is created per item by processItems and writes only to the shared
	 * synchronized lists and the shared atomic stats. It always returns null, and the Byte type
	 * exists only to satisfy Callable.
	 */
	public class Worker implements Callable<Byte> {
		private IProgressListener listener;
		private Map<String, List<Holder>> m;
		private Map<String, List<Holder>> byServer;
		private IObject workItem;
		private String workItemClass;
		private int t;
		private List<HAManagerWorkQueueItem> items;
		private List<AgentDRSHolder> agentDrs;
		private List<BulletinBoardData> boardData;
		private WorkerStats stats;
		public Worker(IProgressListener listener,
				Map<String, List<Holder>> m,
				Map<String, List<Holder>> byServer,
				IObject workItem,
				String workItemClass,
				int t,
				List<HAManagerWorkQueueItem> items,
				List<AgentDRSHolder> agentDrs,
				List<BulletinBoardData> boardData,
				WorkerStats stats)
		{
			this.listener = listener;
			this.m = m;
			this.byServer = byServer;
			this.workItem = workItem;
			this.workItemClass = workItemClass;
			this.t = t;
			this.items = items;
			this.agentDrs = agentDrs;
			this.boardData = boardData;
			this.stats = stats;
		}
		
		/**
		 * Branches on the exact class name. An item of any other class is reported with a warning
		 * and adds no record.
		 */
		public Byte call() throws Exception
		{
			if (workItemClass.equals("com.ibm.ws.hamanager.impl.HAGroupImpl$HAGroupUserCallback"))
			{
				HAManagerGroupCallback item = new HAManagerGroupCallback();
				// Resolves the nested group name object first, then reads its own ivGroupName
				// field. A missing group leaves GroupName null.
				IObject group = (IObject) workItem.resolveValue("ivGroup.ivGroupName");
				if (group != null)
					item.GroupName = MATHelper.resolveValueString(group, "ivGroupName");
				item.setOperation(MATHelper.resolveValueInt(workItem, "ivOperation"));
				item.Sender = MATHelper.resolveValueString(workItem, "ivSender.ivServerName");
				item.Message = MATHelper.resolveValueBytes(workItem, "ivMessage");
				item.Callback = MATHelper.resolveValueString(workItem, "ivUserCallbackName");
				item.objectId = workItem.getObjectId();
				items.add(item);
			}
			else if (workItemClass.equals("com.ibm.ws.hamanager.agent.AgentClassImpl$ACCallback"))
			{
				HAManagerAgentCallback item = new HAManagerAgentCallback();
				item.setOperation(MATHelper.resolveValueInt(workItem, "ivOperation"));
				item.Sender = MATHelper.resolveValueString(workItem, "ivSender.ivServerName");
				item.Message = MATHelper.resolveValueBytes(workItem, "ivMessage");
				
				item.Callback = MATHelper.resolveValueString(workItem, "ivUserCallbackName");
				item.objectId = workItem.getObjectId();
				items.add(item);
				
				// Deserialization is attempted only when the flag is set and the operation is
				// DataStackMessageReceived. Other agent callbacks still count in the operation
				// table.
				if (analyzeAgentCallbackData)
				{
					if (item.Operation == HAManagerAgentOperation.DataStackMessageReceived)
					{
						try
						{
							// Worked counts every deserialization attempt. Cancelled counts the
							// results that report a CancellationException, and processItems warns
							// with both numbers when Cancelled is above zero.
							stats.Worked.incrementAndGet();
							
							DeserializedObject obj = WASHelper.deserialize(item.Message);
							if (obj.CancellationException != null)
								stats.Cancelled.incrementAndGet();
							Short action = (Short) obj.getValue("action");
							if (action != null)
							{
								AgentDRSHolder ah = new AgentDRSHolder();
								// The holder joins the shared list before its fields are filled.
								// execute reads the list only after all workers have ended, so no
								// half-filled holder is seen.
								agentDrs.add(ah);
								ah.Action = action;
								ah.objectId = item.objectId;
								ah.Instance = obj.getString("drsInstanceName");
								int i = ah.Action;
								if (ah.Instance != null && ah.Instance.equals(analyzeAgentCallbackDataDumpDRSCache))
								{
									MATHelper.raiseInfo("Analyze DRS agent dump: " + obj);
								}
								
								ah.OriginatingServer = obj.getString("_hamServerID");
								
								// Walks the nested map of the message value. For each key whose
								// value field equals 5, it scans that entry's inner map of events.
								// Every event with a non-null causeOfInvalidation overwrites Cause
								// and Source, so the last such event wins.
								Object objValue = obj.getValue("objValue");
								if (objValue != null)
								{
									DeserializedObject d = (DeserializedObject) objValue;
									@SuppressWarnings("unchecked")
									Map<Object, Object> map = (Map<Object, Object>) d.getValue("map");
									if (map != null)
									{
										for (Map.Entry<Object, Object> kv : map.entrySet())
										{
											DeserializedObject key = (DeserializedObject) kv.getKey();
											Short val = (Short) key.getValue("value");
											if (val != null && val.shortValue() == 5)
											{
												@SuppressWarnings("unchecked")
												Map<Object, Object> map2 = (Map<Object, Object>) ((DeserializedObject) kv
												.getValue()).getValue("map");
												for (Map.Entry<Object, Object> kv2 : map2.entrySet())
												{
													
													DeserializedObject invalidateByIdEvent = (DeserializedObject) kv2
													.getValue();
													if (invalidateByIdEvent != null)
													{
														Object cause = invalidateByIdEvent.getValue("causeOfInvalidation");
														if (cause != null)
														{
															ah.Cause = (Integer) cause;
															ah.Source = (Integer) invalidateByIdEvent.getValue("source");
														}
													}
												}
											}
										}
									}
								}
							}
							else
							{
								MATHelper.raiseWarning("No action in message " + obj);
							}
						}
						catch (Throwable t)
						{
							// Any failure, including a cast that does not match the message
							// layout, is reported with the work item's address. The worker then
							// still ticks progress and returns, so one bad message does not stop
							// the run.
							MATHelper.raiseException(t, "" + MATHelper.toHex(workItem));
						}
					}
				}
			}
			else if (workItemClass.equals("com.ibm.ws.hamanager.bboard.LocalBulletinBoardStateManager$BBoardUserCallback"))
			{
				HAManagerBulletinBoardCallback item = new HAManagerBulletinBoardCallback();
				item.Callback = MATHelper.resolveValueString(workItem, "ivUserCallbackName");
				item.objectId = workItem.getObjectId();
				item.BoardName = MATHelper.resolveValueString(workItem, "ivSsi.ivSubject.ivBoardName");
				item.Subject = MATHelper.resolveValueString(workItem, "ivSsi.ivSubject.ivSubject");
				// Keeps the text after the first colon. Without a colon, indexOf gives -1 and the
				// whole subject is kept; for example "x:0a0b" becomes "0a0b".
				item.SubjectDecoded = item.Subject.substring(item.Subject.indexOf(':') + 1);
				try
				{
					// Decodes the hex text into an identity map and replaces SubjectDecoded with
					// its "key=value;key=value" form. If decoding fails, SubjectDecoded keeps the
					// raw hex text, which is what the subject classification in execute then
					// tests.
					item.SubjectIentities = getIdentities(fromHexString(item.SubjectDecoded));
					item.SubjectDecoded = getMapAsString(item.SubjectIentities);
				}
				catch (Exception e)
				{
					MATHelper.raiseInfo("Unknown subject EOF (" + MATHelper.toHex(snapshot.mapIdToAddress(item.objectId)) + "): " + item.SubjectDecoded);
				}
				
				items.add(item);

				if (analyzeBulletinBoardPosts)
				{
					// Posted values sit in the ivValues array. Only subjects marking an active
					// cluster set are decoded, and only when a WLM implementation is available.
					IArray arr = (IArray) workItem.resolveValue("ivValues");
					if (arr != null)
					{
						for (NamedReference ref : arr.getOutboundReferences())
						{
							IObject val = ref.getObject();
							// The array's outbound references include its class object, which is
							// skipped so only real post objects are read.
							if (!snapshot.isClass(val.getObjectId()))
							{
								HAManagerBulletinBoardPost post = new HAManagerBulletinBoardPost();
								post.objectId = val.getObjectId();
								post.OriginalServer = MATHelper.resolveValueString(val, "ivPost.ivOriginalServer");
								byte[] b = MATHelper.resolveValueBytes(val, "ivPost.ivValue");
								
								if (item.SubjectDecoded.contains("Type=ActiveClusterSet"))
								{
									IWLM wlm = getWLM();
									if (wlm.isAvailable())
									{
										try
										{
											processPost(wlm, boardData, "ActiveClusterSet", post, b);
										}
										catch (IOException e)
										{
											MATHelper.raiseException(e);
										}
									}
									else
									{
										if (firstWLMWarning)
										{
											firstWLMWarning = false;
											MATHelper.raiseWarning("WLM Factory not available");
										}
									}
								}
							}
						}
					}
				}
			}
			else
			{
				MATHelper.raiseWarning("Unknown HAManager work queue item type " + workItemClass);
			}
			// Ticks progress once per item whatever branch was taken, so the task for a queue
			// reaches t after all its workers have run.
			MATHelper.workedAnotherOne(listener, t, true);
			return null;
		}
	}
	
	/**
	 * One instance is shared by all workers of a processItems call, hence the atomic counters.
	 */
	public class WorkerStats
	{
		AtomicInteger Worked = new AtomicInteger();
		AtomicInteger Cancelled = new AtomicInteger();
		
		@Override
		public String toString() {
			return super.toString()
					+ " { Worked: " + Worked
					+ ", Cancelled: " + Cancelled
					+ " }";
		}
	}
	
	/**
	 * Overridable so a subclass can supply a different WLM implementation to processPost.
	 */
	protected IWLM getWLM()
	{
		return WLMFactory.getWLMImpl();
	}
	
	/**
	 * Parses DRS agent group names into Holder records keyed by instance and by server. For
	 * "drs_agent_id=srv\x,a,inst=c1" the server is "srv" (text before the first backslash) and the
	 * instance is "c1". A name with fewer than three comma-separated pieces raises an Error naming
	 * the group.
	 */
	protected void processItems2(IProgressListener listener, Map<String, List<Holder>> m, Map<String, List<Holder>> byServer, List<IObject> workItems, int t) throws SnapshotException, Error
	{
		for (IObject workItem : workItems)
		{
			if (MATHelper.getClassName(workItem).equals("com.ibm.ws.hamanager.impl.HAGroupImpl$HAGroupUserCallback"))
			{
				IObject group = (IObject) workItem.resolveValue("ivGroup.ivGroupName");
				if (group != null)
				{
					String groupName = MATHelper.resolveValueString(group, "ivGroupName");
					if (groupName != null)
					{
						if (groupName.startsWith("drs_agent_id"))
						{
							Holder h = new Holder();
							String[] pieces = groupName.split(",");
							String[] pieces0 = pieces[0].split("=");
							// The four-backslash literal is the regular expression for one literal
							// backslash.
							String[] pieces01 = pieces0[1].split("\\\\");
							h.Server = pieces01[0];
							try
							{
								h.Instance = pieces[2].split("=")[1];
							}
							catch (ArrayIndexOutOfBoundsException ex)
							{
								throw new Error(
										"Unexpected DRS group name " + groupName + " (" + pieces.length + ")", ex);
							}
							List<Holder> list = m.get(h.Instance);
							if (list == null)
							{
								list = new ArrayList<Holder>();
								m.put(h.Instance, list);
							}
							list.add(h);
							
							list = byServer.get(h.Server);
							if (list == null)
							{
								list = new ArrayList<Holder>();
								byServer.put(h.Server, list);
							}
							list.add(h);
						}
						else if (groupName.startsWith("drs_grp_id"))
						{
						}
					}
				}
			}
			MATHelper.workedAnotherOne(listener, t);
		}
	}
	
	/**
	 * Decodes one post's bytes by the version in its first byte. For versions up to 1, a second
	 * byte of 1 means the buffer is decompressed from offset 2. Records are then read after
	 * skipping two bytes each. Version 0 reads one record, while version 1 repeats while more than
	 * two bytes remain. Version 2 and above are split into separate inputs by the WLM, and each
	 * input has its own flag byte and two-byte skip. Records that decode to null are not added.
	 */
	public static void processPost(IWLM wlm, List<BulletinBoardData> boardData, String postType,
			HAManagerBulletinBoardPost post, byte[] bytes) throws IOException
	{
		if (bytes != null && bytes.length > 0)
		{
			byte version = bytes[0];
			MATHelper.log("processBBPost version=" + version + ",length=" + bytes.length);
			if (version <= 1)
			{
				if (bytes[1] == 1)
					bytes = wlm.decompress(bytes, 2);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInput dis = new DataInputStream(bais);
				do
				{
					dis.skipBytes(2);
					BulletinBoardData data = HAManagerWorkQueueDetails.importFromStream(postType, dis, post.objectId);
					if (data != null)
						boardData.add(data);
					
				} while (version >= 1 && bais.available() > 2);
			}
			else if (version >= 2)
			{
				byte[][] theByteArrays = wlm.divideMultipleInputs(bytes);
				MATHelper.log("processBBPost description count=" + theByteArrays.length);
				for (int j = 0; j < theByteArrays.length; j++)
				{
					byte[] theseBytes = theByteArrays[j];
					if (theseBytes[1] == 1)
						theseBytes = wlm.decompress(theseBytes, 2);
					ByteArrayInputStream bais = new ByteArrayInputStream(theseBytes);
					DataInput dis = new DataInputStream(bais);
					dis.skipBytes(2);
					
					BulletinBoardData data = HAManagerWorkQueueDetails.importFromStream(postType, dis, post.objectId);
					if (data != null)
						boardData.add(data);
				}
			}
		}
	}
	
	/**
	 * Only the ActiveClusterSet post type is decoded, and any other type returns null. A premature
	 * end of stream is ignored, so a partly read record is still returned. Other I/O errors are
	 * reported and give null.
	 */
	public static BulletinBoardData importFromStream(String postType, DataInput in, int objectId)
	{
		try
		{
			MATHelper.log("importFromStream " + postType);
			if (postType.equals("ActiveClusterSet"))
			{
				HAManagerBBPostClusterMemberDescription result = new HAManagerBBPostClusterMemberDescription(objectId);
				try
				{
					result.importFromStream(in);
				}
				catch (EOFException e)
				{
				}
				return result;
			}
		}
		catch (IOException ioe)
		{
			MATHelper.raiseException(ioe);
		}
		
		return null;
	}
	
	/**
	 * One parsed DRS agent group name, filled by processItems2 and listed by both instance and
	 * server.
	 */
	public class Holder
	{
		public String Instance;
		public String Server;
	}
	
	/**
	 * Decoded fields of one agent callback message. Cause starts at -1, which the cause table
	 * shows as UNKNOWN when the message held no invalidation cause.
	 */
	public class AgentDRSHolder
	{
		public String Instance;
		public int Action;
		public int Cause = -1;
		public int Source;
		public String OriginatingServer;
		public int objectId;
	}
	
    /**
     * Joins entries as "k=v" separated by ';', for example {a=1, b=2} gives "a=1;b=2" in the map's
     * iteration order. An empty map gives an empty string.
     */
    public static String getMapAsString(Map<String,String> map)
    {
    	StringBuilder sb = new StringBuilder();
    	for (Map.Entry<String, String> kv : map.entrySet())
    	{
    		if (sb.length() > 0)
    			sb.append(';');
    		sb.append(kv.getKey());
    		sb.append('=');
    		sb.append(kv.getValue());
    	}
		return sb.toString();
    }
    
    /**
     * Reads one ignored leading byte, a four-byte big-endian count, then that many pairs of
     * modified-UTF-8 strings. A repeated key keeps its last value, a count of zero or less gives
     * an empty map, and truncated data throws EOFException.
     */
    public static Map<String,String> getIdentities(byte[] subjectData) throws IOException
    {
    	ByteArrayInputStream bais = new ByteArrayInputStream(subjectData);
		DataInputStream ois = new DataInputStream(bais);
		Map<String, String> identities = new HashMap<String, String>();
		
		ois.readByte();
		
		int count = ois.readInt();
		for (int j = 0; j < count; j++)
		{
			String k = ois.readUTF();
			String v = ois.readUTF();
			identities.put(k, v);
		}
		ois.close();
		bais.close();
		return identities;
    }
    
	/**
	 * Only lowercase hex digits are recognized.
	 */
	static final String digits = "0123456789abcdef";
	/**
	 * Converts pairs of characters to bytes: "0a" gives 0*16+10 = 10 and "ff" gives 255, stored as
	 * -1. A trailing odd character is ignored. An uppercase or non-hex character gets index -1 and
	 * yields a wrong byte without any error.
	 */
	public static byte[] fromHexString(String s)
	{
		byte[] result = new byte[s.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) ((digits.indexOf(s.charAt(2 * i)) << 4) + digits.indexOf(s.charAt(2 * i + 1)));
		return result;
	}
	
	/**
	 * Filled lazily by getKey on first use and reused after that.
	 */
	private WLMKeyRepository _keyRepo;
	
	/**
	 * Requires exactly one key repository object in the snapshot and throws an Error otherwise.
	 * Later calls return at once because the repository is cached.
	 */
	protected void getKey(Map<String,String> identities)
			throws SnapshotException
	{
		if (_keyRepo == null)
		{
			int[] keyRepos = findObjects(snapshot, "com.ibm.ws.cluster.topography.KeyRepositoryImpl");
			if (keyRepos.length != 1)
				throw new Error("Found 0 or more than 1 KeyRepositoryImpl");
			_keyRepo = new WLMKeyRepository();
			IObject repo = snapshot.getObject(keyRepos[0]);
			_keyRepo.Keys = MATHelper.resolveMap((IObject) repo.resolveValue("keys"));
			_keyRepo.ReverseKeys = MATHelper.resolveMap((IObject) repo.resolveValue("reverseKeys"));
		}
	}
	
	/**
	 * Runs one Worker per work item of a single queue. Workers run inline for concurrency of 1 or
	 * less, otherwise on a fresh fixed pool that is shut down before returning. All workers share
	 * the lists passed in and one WorkerStats.
	 */
	protected void processItems(IProgressListener listener, Map<String, List<Holder>> m,
					   Map<String, List<Holder>> byServer, List<IObject> workItems, int t,
    					List<HAManagerWorkQueueItem> items,
    					List<AgentDRSHolder> agentDrs,
    					List<BulletinBoardData> boardData)
			throws SnapshotException, Exception
	{
		ExecutorService pool = null;
		if (concurrency > 1)
			pool = Executors.newFixedThreadPool(concurrency);
		WorkerStats stats = new WorkerStats();
		for (IObject workItem : workItems)
		{
			String workItemClass = MATHelper.getClassName(workItem);
			Worker worker = new Worker(listener, m, byServer, workItem, workItemClass, t, items, agentDrs, boardData, stats);
			if (concurrency <= 1)
			{
				worker.call();
			}
			else
			{
				pool.submit(worker);
			}
			
			// Cancellation is checked after each item. In pooled mode it only stops further
			// submissions, and workers already queued still run.
			if (listener.isCanceled())
				break;
		}
		if (concurrency > 1)
		{
			pool.shutdown();
			// Waits without a practical time limit, so every submitted worker has finished before
			// execute reads the shared lists.
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		}
		
		if (stats.Cancelled.get() > 0)
		{
			MATHelper.raiseWarning(stats.toString());
		}
	}
	
	/**
	 * Appends an HTML summary with entries sorted by list size, largest first. For {a: 3 holders,
	 * b: 1 holder} it writes "title (2)<br />a=3<br />b=1<br />Total=4<p/>".
	 */
	protected void processStringToListOfHolders(String title, Map<String, List<Holder>> m, StringBuilder sb)
	{
		int total = 0;
		List<Map.Entry<String, List<Holder>>> l = new ArrayList<Map.Entry<String, List<Holder>>>();
		for (Map.Entry<String, List<Holder>> kv : m.entrySet())
			l.add(kv);
		Collections.sort(l, new Comparator<Map.Entry<String, List<Holder>>>()
		{
			public int compare(Map.Entry<String, List<Holder>> x, Map.Entry<String, List<Holder>> y)
			{
				// Compares y to x rather than x to y, which produces the descending order.
				return new Integer(y.getValue().size()).compareTo(x.getValue().size());
			}
		});
		sb.append(title);
		sb.append(" (" + l.size() + ")<br />");
		for (Map.Entry<String, List<Holder>> kv : l)
		{
			int s = kv.getValue().size();
			total += s;
			sb.append(kv.getKey() + "=" + s);
			sb.append("<br />");
		}
		sb.append("Total=" + total + "<p/>");
	}
	
	/**
	 * Command-line helper that deserializes the message bytes in the file named by the first
	 * argument and prints its instance, action, originating server and nested invalidation events.
	 * The action indexes MESSAGE_TYPE the same way the action table does. Any failure, including a
	 * missing argument, is printed as a stack trace.
	 */
	public static void main(String[] args)
	{
		try
		{
			byte[] bytes = MATHelper.getBytesFromFile(new File(args[0]));
			DeserializedObject obj = WASHelper.deserialize(bytes);
			System.out.println(obj);
			System.out.println();
			System.out.println("Instance=" + obj.getValue("drsInstanceName"));
			short action = (Short) obj.getValue("action");
			System.out.println("Action=" + action + " (" + DRSCacheMsgImpl.MESSAGE_TYPE[action] + ")");
			System.out.println("Originating Server=" + obj.getValue("_hamServerID"));
			
			DeserializedObject o;
			o = (DeserializedObject) obj.getValue("objValue");
			System.out.println();
			System.out.println(o);
			System.out.println();
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map<Object, Object>) o.getValue("map");
			if (map != null)
			{
				for (Map.Entry<Object, Object> kv : map.entrySet())
				{
					DeserializedObject key = (DeserializedObject) kv.getKey();
					Short val = (Short) key.getValue("value");
					// Mirrors the scan in Worker.call. Entries keyed with value 5 have their inner
					// events printed with cause, source and id, and every other entry is printed
					// as it stands.
					if (val != null && val.shortValue() == 5)
					{
						@SuppressWarnings("unchecked")
						Map<Object, Object> map2 = (Map<Object, Object>) ((DeserializedObject) kv.getValue())
								.getValue("map");
						for (Map.Entry<Object, Object> kv2 : map2.entrySet())
						{
							System.out.println("Key = " + kv2.getKey());
							System.out.println("Value = " + kv2.getValue());
							System.out.println();
							
							DeserializedObject invalidateByIdEvent = (DeserializedObject) kv2
									.getValue();
							System.out.println("cause = " + invalidateByIdEvent.getValue("causeOfInvalidation"));
							System.out.println("source = " + invalidateByIdEvent.getValue("source"));
							DeserializedObject id = (DeserializedObject) invalidateByIdEvent.getValue("id");
							System.out.println(id);
						}
					}
					else
					{
						System.out.println("Key = " + kv.getKey());
						System.out.println("Value = " + kv.getValue());
					}
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
