/*
 * Builds a Memory Analyzer report of threads that block other threads in a heap dump, drawing on
 * three sources: DTFJ monitor owners with their enter and notify waiters, locked Access Manager
 * passport objects matched against locals of threads waiting in Object.wait, and owners of
 * java.util.concurrent reentrant locks. execute first loads every java.lang.Thread object ID and a
 * new DeadLockThreadAnalysis, then runs the three scans in order, each adding a table to one
 * SectionSpec. Each scan also records blocker-to-waiter name pairs in the DeadLockThreadAnalysis
 * cache, so its deadLockAnalysis must run last. Per-thread elapsed times gathered before the
 * monitor scan mark the longest waiter in red.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.performance;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DTFJException;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.java.JavaMonitor;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.java.JavaThread;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.DeadLockThreadAnalysis;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.util.IProgressListener;
import org.w3c.dom.Document;

/**
 * Registered as the hung_analysis query; Memory Analyzer fills the Argument fields before calling
 * execute, and each run reassigns threadIDs, AllThreadsInfo and the deadlock analyzer held in the
 * fields below.
 */
@Name("Hung Analysis") @Category("IBM Extensions/Cognos Analytics Extensions/Performance") @Help("Hung Analysis")
@CommandName("hung_analysis")
public class HungAnalysis implements IQuery 
{
	@Argument
	public ISnapshot snapshot;

	/**
	 * Passed unchanged to DeadLockThreadAnalysis, which decides its effect.
	 */
	@Argument(isMandatory = true)
	public boolean removeSelf = true;
	
	/**
	 * Thread name to elapsed time, printed with an ms suffix in the monitor table; stays null
	 * until collectThreadExecutionTimeInfo succeeds.
	 */
	HashMap<String, Integer> AllThreadsInfo = null;
	/**
	 * Filled by COGNOSBIHelper.getLongestRunThreads during the timing pass.
	 */
	List<String> unknownThreadClasses = new ArrayList<String>();
	/**
	 * Object IDs of every java.lang.Thread instance in the snapshot, used to turn thread names
	 * into links and to scan thread stacks for passport locals.
	 */
	int[] threadIDs = null;
	
	/**
	 * Gathers blocker-to-waiter name pairs from all three scans through addIntoCache and reports
	 * deadlocks from them.
	 */
	private DeadLockThreadAnalysis deadlockThreadAnalysis;

	@Override
	public IResult execute(IProgressListener listener) throws Exception 
	{
		System.out.println(this +" running new hung analysis plugin!");
		long startTime = System.currentTimeMillis();
		SectionSpec results = new SectionSpec("Process and Thread Information");
		// Must be loaded before the scans, which read threadIDs for link lookups.
		threadIDs = COGNOSBIHelper.getObjectIDs("java.lang.Thread", snapshot);
		// A new instance per run, so its cache starts empty for this dump.
		deadlockThreadAnalysis = new DeadLockThreadAnalysis(snapshot, removeSelf);
		hungAnalysis(listener, results);
		camHungAnalysis(listener, results);
		concurrentMapHungAnalysis(listener, results);
		
		// Runs after all scans so the cache holds every pair they added.
		deadlockThreadAnalysis.deadLockAnalysis(listener, results);
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		results.setName("Hung Analysis (elapsed " + String.valueOf(elapsedTime) + " ms)");
		return results;
	}
	
	/***
	 * trace the blocking thread using the owners of reentrant locks
	 */	
	private void concurrentMapHungAnalysis(IProgressListener listener, SectionSpec results)
	{
		try
		{
			String[] title = new String[] { "Blocking Thread", "Blocking Object", "Waiting Thread" };
			List<BITableResultData> list = getConcurrentMapLockInfo(listener);
			// The table is added only when at least one lock row exists; a failure of the whole
			// scan is printed and leaves the report without this table.
			if (list.size() > 0)
			{
				COGNOSBIHelper.addToQuerySpec(snapshot, "Concurrent Map Hung Analysis", results, title, list);	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private List<BITableResultData> getConcurrentMapLockInfo(IProgressListener listener) throws Exception
	{
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		// Outer lock objects reach the owner through their sync field, while the Sync subclasses
		// hold exclusiveOwnerThread themselves, so one ownership can produce a row for each listed
		// object that reaches it.
		List<String> classNames = Arrays.asList("java.util.concurrent.locks.ReentrantReadWriteLock","java.util.concurrent.locks.ReentrantLock$NonfairSync","java.util.concurrent.locks.ReentrantLock$Sync","java.util.concurrent.locks.ReentrantReadWriteLock$WriteLock","java.util.concurrent.locks.ReentrantReadWriteLock$ReadLock",
				"java.util.concurrent.locks.ReentrantReadWriteLock$NonfairSync","java.util.concurrent.locks.ReentrantReadWriteLock$FairSync");
		for (String className : classNames)
		{
			int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);
			for (int i = 0; i< ids.length; i++)
			{
				IObject obj = snapshot.getObject(ids[i]);
				// Skips class objects so only lock instances are read.
				if (!MATHelper.isClassObject(obj))
				{
					String exclusiveOwnerThread = resolveExclusiveOwnerThread(obj);
					// A lock with no owner thread name is free and produces no row.
					if (exclusiveOwnerThread !=null && !"".equalsIgnoreCase(exclusiveOwnerThread))
					{
						String exclusiveObjectLink = "NA";
						String ownerThreadLink = "NA";
						// A failure anywhere in this block prints the message and adds no row for
						// this lock.
						try
						{
							exclusiveObjectLink =MATHelper.getObjectHtmlLink(obj.getObjectAddress(),MATHelper.getClassName(obj)+"@"+COGNOSBIHelper.toHexShort(obj.getObjectAddress()));
							// The thread object that getShortestThreadID returns for the lock
							// object is treated as the waiter; its stack link fills the Waiting
							// Thread column.
							int id = COGNOSBIHelper.getShortestThreadID(snapshot, obj); 
							IObject waitingThreadObj = snapshot.getObject(id);
							ownerThreadLink = COGNOSBIHelper.getThreadStackLink(waitingThreadObj, snapshot, listener);
							String exclusiveOwnerThreadLink = COGNOSBIHelper.getThreadLink(listener, exclusiveOwnerThread, threadIDs, snapshot);
							String watingThreadName =  MATHelper.resolveValueRefString(waitingThreadObj, Arrays.asList("name"),"value");
							// The case-insensitive compare drops a lock whose waiter is its own
							// owner, so neither the cache nor the table gets a self pair.
							if (!exclusiveOwnerThread.equalsIgnoreCase(watingThreadName) )
							{
								deadlockThreadAnalysis.addIntoCache(exclusiveOwnerThread, watingThreadName);
								COGNOSBIHelper.addRow(Arrays.asList(exclusiveOwnerThreadLink, exclusiveObjectLink, ownerThreadLink), list);
							}
							
						}
						catch (Exception e)
						{							
							System.out.println(e.getLocalizedMessage());
						}
					}
				}
			}	
		}
		
		COGNOSBIHelper.indentationRemoval(list, 0);
		return list;
	}
	
	private String resolveExclusiveOwnerThread (IObject obj) throws SnapshotException
	{
		String exclusiveOwnerThread = "";
		// Tries the sync path first and then the direct field; the first non-empty name wins, and
		// if neither resolves, the last lookup result, possibly null or empty, is returned.
		List<List<String>> exclusiveOwnerThreadLocations = Arrays.asList(Arrays.asList("sync","exclusiveOwnerThread","name"),Arrays.asList("exclusiveOwnerThread","name"));
		for (List<String> exclusiveOwnerThreadLocation : exclusiveOwnerThreadLocations)
		{
			exclusiveOwnerThread  = MATHelper.resolveValueRefString(obj, exclusiveOwnerThreadLocation,"value");
			if (exclusiveOwnerThread !=null && !"".equalsIgnoreCase(exclusiveOwnerThread))
			{
				break;
			}
		}
		return exclusiveOwnerThread; 
	}
	
	/***
	 * trace the blocking thread using locked Access Manager passports
	 */
	private void camHungAnalysis(IProgressListener listener, SectionSpec results)
	{	
		try
		{
			String[] title = new String[] { "Blocking Thread", "Waiting Thread", "Session ID", "Request ID" ,  "Passport Object Address"};
			List<BITableResultData> list = getAccessManagerLockInfo(listener);
			// The table is added only when a passport match was found; scan failures are printed.
			if (list.size() > 0)
			{
				COGNOSBIHelper.addToQuerySpec(snapshot, "Access Manager Thread Analysis", results, title, list);	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private List<BITableResultData> getAccessManagerLockInfo(IProgressListener listener) throws Exception
	{
		String className = "com.ibm.cognos.camaaa.internal.auth.PassportImpl";
		int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);
		
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		for (int i = 0;i< ids.length; i++)
		{
			IObject obj = snapshot.getObject(ids[i]);
			if (!MATHelper.isClassObject(obj))
			{
				// A null isLocked value counts as unlocked.
				Boolean isLocked = MATHelper.resolveValueBool(obj,"isLocked");
				if (isLocked !=null && isLocked)
				{
					String objectLink = "NA";
					String blockingThreadName  = "NA";
					String blockingThreadNameLink = "NA";
					try
					{
						objectLink = MATHelper.getObjectHtmlLink(obj.getObjectAddress(),MATHelper.toHex(obj.getObjectAddress()));
						// A null name here throws in the suffix test below; the empty catch then
						// skips this passport.
						blockingThreadName  = MATHelper.resolveValueRefString(obj, Arrays.asList("lockOwner","name"),"value");
						// The suffix tests on the literals reject any name that is a suffix of
						// either literal, that is "", "A" and "NA".
						if (!"".endsWith(blockingThreadName) && !"NA".endsWith(blockingThreadName))
						{
							blockingThreadNameLink = COGNOSBIHelper.getThreadLink(listener, blockingThreadName, threadIDs, snapshot);
							// Every thread is scanned, so a passport found among the locals of
							// several waiting threads yields one row per such thread.
							for (int id : threadIDs)
							{
								IObject threadObj = snapshot.getObject(id);
								if (!MATHelper.isClassObject(threadObj))
								{
									IStackFrame[] frames = COGNOSBIHelper.getThreadStack(snapshot, id);
									if (frames != null && frames.length > 0)
									{
										boolean found = false;
										for (IStackFrame frame : frames)
										{
											// The test reads the top frame, not the current one:
											// only threads whose top frame is Object.wait are
											// searched, and then the locals of all their frames
											// are checked.
											if (frames[0].getText().startsWith("at java.lang.Object.wait"))
											{
												for (int lid : frame.getLocalObjectsIds())
												{
													found = searchForRelatedThreadInfo(listener, list, obj, objectLink, blockingThreadName, blockingThreadNameLink, id, lid);
													
													// Stops at the first matching local, giving at most
													// one row per thread and passport.
													if (found)
													{
														break;
													}
												}
												if (found)
												{
													break;
												}
											}
										}
									}
								}
							}
						}
					}
					catch(Exception e)
					{
						
					}
				}
			}
		}
		COGNOSBIHelper.indentationRemoval(list, 0);
		return list;
	}
	
	/**
	 * Returns true and adds one row when local object lid is the passport, matched by toString
	 * text while ignoring case. The row carries session and request context from the waiting
	 * thread's original SOAP request, with NA for each when the request is missing or does not
	 * parse, and the blocker-to-waiter pair is added to the deadlock cache.
	 */
	private boolean searchForRelatedThreadInfo(IProgressListener listener, List<BITableResultData> list, IObject obj, String objectLink, String blockingThreadName, String blockingThreadNameLink, int id, int lid) throws SnapshotException, Exception
	{
		boolean found = false;
		Object lobj = snapshot.getObject(lid);
		if (lobj.toString().equalsIgnoreCase(obj.toString()))
		{	
			IObject threadObj = snapshot.getObject(id);
			SearchResultValuePair soapObject = BIRuleLibrary.getOriginalRequest(snapshot, threadObj);
			String soapRequest = null;
			if (soapObject != null && soapObject.text !=null)
			{
				 soapRequest = soapObject.text;
			}
			else
			{
				// A missing request only prints a note; session and request ID then stay NA.
				System.out.println("Strange");
			}
			
			String session = "NA";
			String requestID = "NA";
			Document doc = null;
			if (soapRequest != null)
			{
				try
				{
				// A parse or lookup failure is swallowed; a value read before it is kept and the
				// rest stay NA.
				doc = COGNOSBIHelper.getDOM(soapRequest);
				if (doc != null)
				{
					//sessionContext
					session = COGNOSBIHelper.getTextContent(doc, "sessionContext"); 
					//requestContext
					requestID = COGNOSBIHelper.getTextContent(doc, "requestContext");
				}
				}
				catch(Exception e)
				{
					
				}
			}
			
			String waitingThreadName = COGNOSBIHelper.getThreadStackLink(threadObj, snapshot, listener);
			COGNOSBIHelper.addRow(Arrays.asList(blockingThreadNameLink, waitingThreadName, session, requestID, objectLink), list);
			deadlockThreadAnalysis.addIntoCache(blockingThreadName, MATHelper.resolveValueRefString(threadObj, Arrays.asList("name"),"value"));
			found = true;
		}
		return found;
	}
	
	
	  /**
	   * Internal method
	   * 
	   * @param listener progress listener
	   * @param results to add the results to
	   * @throws SnapshotException
	   */
	  private void hungAnalysis(IProgressListener listener, SectionSpec results) throws SnapshotException
	  {
			// Must run before the monitor scan, because it sets AllThreadsInfo, the source of
			// every time shown.
			collectThreadExecutionTimeInfo(listener);
			String[] threadTitle = new String[] { "Blocking Thread (state)", "Blocked Thread Count", "Waiting threads" };
			List<BITableResultData> listThreads = hungAnalysis( snapshot, listener, this.AllThreadsInfo);
			// Unlike the other two tables, this one is added even when the list is empty.
			COGNOSBIHelper.addToQuerySpec(snapshot, "Blocking Thread Summary", results, threadTitle, listThreads);
	  }
	  
		private void  collectThreadExecutionTimeInfo(IProgressListener listener) 
		{
			HashSet<String> knownThreads = new HashSet<String>();
			HashMap<IObject, BigInteger> longRuntrheads = new HashMap<IObject, BigInteger>();
			try
			{
				// Fills longRuntrheads and unknownThreadClasses; the returned timestamp is the
				// baseline for the per-thread elapsed times computed next.
				long baselineTimeStamp = COGNOSBIHelper.getLongestRunThreads(snapshot, 0, knownThreads, unknownThreadClasses, longRuntrheads, listener);
				// get time info for all the related threads.
				this.AllThreadsInfo =  COGNOSBIHelper.collectElapsedTimeOfAllThreads(longRuntrheads, baselineTimeStamp, listener, snapshot);
			}
			catch(Exception e)
			{
				// On failure AllThreadsInfo keeps its previous value, which is null on the first
				// run.
				e.printStackTrace();
			}	
		}
	  
	  
	  /**
	   * The runtime object from MATHelper is reached reflectively for its JavaVM and address
	   * space; the current process lists its runtimes, and every JavaMonitor of every JavaRuntime
	   * goes to getMonitorDetails with one shared knownThreads map. Any Throwable prints a message
	   * and returns the rows collected so far.
	   */
	  public  List<BITableResultData> hungAnalysis(ISnapshot snapshot, IProgressListener listener, HashMap<String, Integer> allThreadsInfo) throws SnapshotException
		{
			List<BITableResultData> ret = new ArrayList<BITableResultData>();
			Object javaRuntime = MATHelper.getDTFJJavaRuntime(snapshot, listener);
			if (javaRuntime != null)
			{
				try
				{
					ImageProcess process = null;
					// Reflection is needed because getDTFJJavaRuntime returns a plain Object.
					Object vm = javaRuntime.getClass().getMethod("getJavaVM").invoke(javaRuntime);
					Object space = vm.getClass().getMethod("getAddressSpace").invoke(vm);
					process =  ((ImageAddressSpace)space).getCurrentProcess();
					Iterator<?> runtimes = process.getRuntimes();
					HashMap<String, List<String>> knownThreads = new HashMap<String, List<String>>();
					while(runtimes.hasNext())
					{
						Object runtime = runtimes.next();
						if  (runtime instanceof JavaRuntime)
						{
							JavaRuntime rtime = ((JavaRuntime)runtime);
							java.util.Iterator<?> monitors = rtime.getMonitors();
							while(monitors.hasNext())
							{
								Object monitor = monitors.next();
								if (monitor instanceof JavaMonitor)
								{
									getMonitorDetails(ret, monitor, knownThreads, allThreadsInfo, listener);
								}
							}
							
						}
					}
					return ret;
				}
				catch(Throwable e)
				{
					System.out.println("DTFJ error");
				}
			}
			return ret;
		}	
	  
	/**
	 * Same walk as hungAnalysis, but each reflective step is null-checked and getCurrentProcess is
	 * also called reflectively; a result that is not an ImageProcess gives an empty list. Every
	 * monitor object goes to getMonitorDetails, which only prints a note for objects that are not
	 * monitors.
	 */
	public  List<BITableResultData> hungAnalysis2(ISnapshot snapshot, IProgressListener listener, HashMap<String, Integer> allThreadsInfo) throws SnapshotException
	{
		List<BITableResultData> ret = new ArrayList<BITableResultData>();
		Object javaRuntime = MATHelper.getDTFJJavaRuntime(snapshot, listener);
		if (javaRuntime != null)
		{
			try
			{
				Object javaVM = javaRuntime.getClass().getMethod("getJavaVM",new Class[0]).invoke(javaRuntime, new Object[0]);
				if (javaVM != null)
				{
					Object adrSpace = javaVM.getClass().getMethod("getAddressSpace", new Class[0]).invoke(javaVM, new Object[0]);
					if (adrSpace != null)
					{
						Object cp = adrSpace.getClass().getMethod("getCurrentProcess", new Class[0]).invoke(adrSpace, new Object[0]);
						if (cp instanceof ImageProcess)
						{
							ImageProcess process =  (ImageProcess)cp;
							Iterator runtimeIter = process.getRuntimes();
							HashMap<String, List<String>> knownThreads = new HashMap<String, List<String>>();
							while(runtimeIter.hasNext())
							{
								Object runtime = runtimeIter.next();
									if (runtime instanceof JavaRuntime)
									{
										JavaRuntime rt = (JavaRuntime)runtime;
										Iterator<?> monitorIter =  rt.getMonitors();
										while(monitorIter.hasNext())
										{
											Object monObj = monitorIter.next();
											getMonitorDetails(ret, monObj, knownThreads, allThreadsInfo, listener);										
										}				
									}
							}
							return ret;
						}
					}
				}
			}
			catch(Throwable e)
			{
				System.out.println("DTFJ error");
			}
		}
	return ret;
	}		
	
	/**
	 * Turns one monitor into at most two rows, one for enter waiters and one for notify waiters,
	 * each holding the owner, a waiter count and colon-joined waiter stack links, and records
	 * owner-to-waiter pairs in the deadlock cache. An ownerless monitor uses NA as owner name. A
	 * DTFJException or any other Throwable adds one error row; rows added before it stay.
	 */
	private void getMonitorDetails(List<BITableResultData> ret, Object monObject, HashMap<String, List<String>> knownThreads, HashMap<String, Integer> allThreadsInfo, IProgressListener listener) throws Exception
	{
		JavaThread thrd = null;
		try
		{
			if (!(monObject instanceof JavaMonitor))
			{
				System.out.println("This is not a java monitor");
			}
			if (monObject instanceof JavaMonitor)
			{
				JavaMonitor mon = (JavaMonitor)monObject;
				String threadName = "NA";
				if (mon.getOwner() != null)
				{
					thrd = mon.getOwner();
					threadName = thrd.getName();
				}
				else
				{
					System.out.println("no thread owner");
				}
				
				java.util.Iterator enterWaiters = mon.getEnterWaiters();
				StringBuffer enterWaitersString = new StringBuffer();
				int enterWaitersCount = 0;
				List<String> waiterThreads =  new ArrayList<String>();		
				int maxEnterWaitersThreadTime = 0;
				String oldestEnterWaiter = "";
				
				// The oldest waiter is the one whose time in allThreadsInfo is largest and
				// strictly above 0, so untimed waiters are never chosen; for times 300 and 900,
				// the 900 ms waiter wins.
				while (enterWaiters != null && enterWaiters.hasNext())
				{
					Object waiter = enterWaiters.next();
					if (waiter instanceof JavaThread)
					{	
						JavaThread thread = (JavaThread)waiter;
						enterWaitersString.append(COGNOSBIHelper.getThreadStackLink(thread, snapshot));
						deadlockThreadAnalysis.addIntoCache(threadName, thread.getName());
						waiterThreads.add(thread.getName());
						enterWaitersString.append(":");
						if (allThreadsInfo.containsKey(thread.getName()) && allThreadsInfo.get(thread.getName()) > maxEnterWaitersThreadTime)
						{
							maxEnterWaitersThreadTime =  allThreadsInfo.get(thread.getName());
							oldestEnterWaiter = thread.getName();
						}
						enterWaitersCount++;
					}
				}		
			
				//do the same for notify waiters.
				int notifyWaitersCount =0;
				StringBuffer enterNotifyWaitersString = new StringBuffer();
				java.util.Iterator	notifyWaiters = mon.getNotifyWaiters(); 
				List<String> notifyWaiterThreads =  new ArrayList<String>();			
				int maxNotifyWaitersThreadTime = 0;
				String oldestNotifyWaiter = "";
							
				while (notifyWaiters != null && notifyWaiters.hasNext())
				{
					Object notifyW = notifyWaiters.next();
					if (notifyW instanceof JavaThread)
					{
						JavaThread thread = (JavaThread)notifyW;
						enterNotifyWaitersString.append(COGNOSBIHelper.getThreadStackLink(thread, snapshot));
						notifyWaiterThreads.add(thread.getName());
						enterNotifyWaitersString.append(":");
						// The NA test makes every notify waiter of an ownerless monitor the oldest
						// in turn, so the last one listed wins; with times 900 then 300, the 300
						// ms waiter is marked and the maximum becomes 300.
						if ((allThreadsInfo.containsKey(thread.getName()) && allThreadsInfo.get(thread.getName()) > maxNotifyWaitersThreadTime) || "NA".equalsIgnoreCase(threadName))
						{
							try
							{
								if (allThreadsInfo.containsKey(thread.getName()))
								{
									maxNotifyWaitersThreadTime = allThreadsInfo.get(thread.getName());
								}
							}
							catch(Exception e)
							{
								System.out.println("weird ");
							}
							oldestNotifyWaiter = thread.getName();
						}
						notifyWaitersCount ++;
					}
				}		
			
				String waitingObj = "";
				// Only a monitor tied to an object gets this link text, and that text alone is
				// enough for an enter-waiter row.
				if (mon.getObject() != null)
				{
					long addr = mon.getObject().getID().getAddress();
					waitingObj = ",  hold on monitor for object (" + MATHelper.getObjectHtmlLink(addr, mon.getObject().getJavaClass().toString()  +"@"  + COGNOSBIHelper.toHexShort(addr)) + ")";
				}	
				String blockingTime = "";
				// Owner time as text, for example (1500ms); empty when the owner has no time
				// entry.
				if (allThreadsInfo.get(threadName) !=null)
				{
					blockingTime = "(" + String.valueOf(allThreadsInfo.get(threadName)) + "ms" + ")";
				}
				
				if (enterWaitersCount > 0 || !"".equalsIgnoreCase(waitingObj))
				{
					// A notify row below replaces this knownThreads entry for the same owner.
					knownThreads.put(threadName, waiterThreads);
					deadlockThreadAnalysis.addIntoCache(threadName, waiterThreads);
					if (enterWaitersString.toString()!=null && enterWaitersString.toString().length() > 0)
					{
						// Drops the colon that follows the last waiter link.
						String enterWaitersHTMLString = enterWaitersString.toString().substring(0, enterWaitersString.toString().length() -1);
						// Highlighting needs a positive time, so with no timed waiter the list is
						// shown plain.
						if (maxEnterWaitersThreadTime > 0)
						{
							enterWaitersHTMLString = getOldestThreadString(allThreadsInfo, threadName, maxEnterWaitersThreadTime, oldestEnterWaiter, enterWaitersHTMLString);
						}
						COGNOSBIHelper.addRow(Arrays.asList(COGNOSBIHelper.getThreadStackLink(thrd, snapshot) + blockingTime + waitingObj, "EnterWaiters:" + String.valueOf(enterWaitersCount), enterWaitersHTMLString), ret);
					}
					else if (thrd!=null)
					{
			            // An object-only monitor with an owner but no enter waiters still gets a
			            // row, with NA as the waiter list; without an owner no row is added.
			            COGNOSBIHelper.addRow(Arrays.asList(COGNOSBIHelper.getThreadStackLink(thrd, snapshot) + blockingTime +waitingObj, "EnterWaiters:" + String.valueOf(enterWaitersCount), "NA"), ret);
					}
				}
				
				if (notifyWaitersCount > 0)
				{
					knownThreads.put(threadName, notifyWaiterThreads);
					deadlockThreadAnalysis.addIntoCache(threadName, notifyWaiterThreads);
					// A positive count means the text ends with a colon, which this removes.
					String enterNoitfyWaiterHTMLString = enterNotifyWaitersString.toString().substring(0, enterNotifyWaitersString.toString().length() -1);
					enterNoitfyWaiterHTMLString = getOldestThreadString(allThreadsInfo, threadName, maxNotifyWaitersThreadTime, oldestNotifyWaiter, enterNoitfyWaiterHTMLString);
					// The description keeps this placeholder when the monitor has an owner; only
					// ownerless monitors use the monitor name.
					String stackLink = "Uknown";
					
					if (thrd == null)
					{
						stackLink = ((JavaMonitor)monObject).getName();
					}
					
					String blockingThreadDesc = stackLink + blockingTime;
			
					// The address is taken between the last @ and the final character and decoded
					// by Long.decode, which accepts a 0x prefix: text ending in @0x1a2b plus one
					// closing character gives 6699. It maps to a heap object ID used to look for a
					// related runnable thread; any failure prints and keeps the description.
					if (blockingThreadDesc.contains("un-named monitor"))
					{
						try
						{
							String address = blockingThreadDesc.substring( blockingThreadDesc.lastIndexOf("@")+1, blockingThreadDesc.length()-1);
							long dd = Long.decode(address);
							int id = snapshot.mapAddressToId(dd);
							blockingThreadDesc = getRelatedRunnableThread(listener, blockingThreadDesc, id, address);
						}
						catch(Exception e)
						{
							System.out.println(e.getLocalizedMessage());
						}
					}
					COGNOSBIHelper.addRow(Arrays.asList(blockingThreadDesc, "NotifyWaiters:" + String.valueOf(notifyWaitersCount), enterNoitfyWaiterHTMLString), ret);
				}
			}
		}
		catch(DTFJException e)
		{
			if (thrd!=null)
			{
				COGNOSBIHelper.addRow(Arrays.asList(COGNOSBIHelper.getThreadStackLink(thrd, snapshot),"NA", "DTFJException, Contact IBM Cognos Support"), ret);
			}
			else
			{
				COGNOSBIHelper.addRow(Arrays.asList("NA1", "NA", "DTFJException, Contact IBM Cognos Support"), ret);
			}
		}
		catch(Throwable e)
		{
			if (thrd == null)
			{
				COGNOSBIHelper.addRow(Arrays.asList(monObject.toString(), "NA", "NA"), ret);
			}
			else
			{
				COGNOSBIHelper.addRow(Arrays.asList(COGNOSBIHelper.getThreadStackLink(thrd, snapshot),"NA", e.getMessage()), ret);
			}
		}
	}
	
	/**
	 * Collects threads related to the monitor's object through COGNOSBIHelper.getRelatedThread and
	 * skips map entries whose lists contain the object's own ID. From each other entry it takes
	 * the first thread whose stack text contains runnable. If any is found, an address link
	 * labelled as the referring runnable thread is appended; the found stack text only decides
	 * whether this happens.
	 */
	private String getRelatedRunnableThread(IProgressListener listener, String blockingThreadDesc, int id, String address) throws SnapshotException, Exception
	{
		HashMap<Integer, List<Integer>> relatedThreadIDs = new HashMap<Integer, List<Integer>>();
		COGNOSBIHelper.getRelatedThread(snapshot.getObject(id), relatedThreadIDs, 0, listener, 4, snapshot);
		String additionalDesc = "";
		for (Map.Entry<Integer, List<Integer>> entry: relatedThreadIDs.entrySet())
		{
			try
			{
				for (Integer oid : entry.getValue())
				{
					// The test concerns the whole list, so once true it skips every ID in that
					// entry.
					if (entry.getValue().contains(id))
					{
						continue;
					}
					String currentStackDesc = COGNOSBIHelper.getThreadStackLink(snapshot.getObject(oid), snapshot, listener, null, true);
					if (currentStackDesc.contains("runnable" ))
					{
						additionalDesc = additionalDesc + currentStackDesc;
						break;
					}
				}
			}
			catch(Exception e)
			{
				// A failing entry is printed and the scan moves on to the next entry.
				System.out.println(e.getLocalizedMessage()+ "22");
			}
		}
		if (!"".equalsIgnoreCase(additionalDesc))
		{
			blockingThreadDesc =  blockingThreadDesc + " " + COGNOSBIHelper.getRelatedRunningThreadAddress(address, "[Referring runnable thread]");
		}
		return blockingThreadDesc;
	}
	
	
	/**
	 * Wraps the oldest waiter's name in red font with its time; a waiter Worker-3 with 1200
	 * becomes Worker-3 (1200ms) inside the FONT tag. String.replace changes every occurrence of
	 * the name, including ones inside longer names or link markup; nothing changes when the name
	 * is empty or absent.
	 */
	private String getOldestThreadString(HashMap<String, Integer> allThreadsInfo,String threadName, int maxWaitersThreadTime, String oldestEnterWaiter, String enterWaitersHTMLString) throws CorruptDataException
	{
    	if (!"".equalsIgnoreCase(oldestEnterWaiter) && enterWaitersHTMLString.indexOf(oldestEnterWaiter) >= 0)
    	{
    		enterWaitersHTMLString = enterWaitersHTMLString.replace(oldestEnterWaiter, "<FONT COLOR=\"#FF0000\">" + oldestEnterWaiter + " (" + String.valueOf(maxWaitersThreadTime) + "ms) " + "</FONT>");
    	}	
		return enterWaitersHTMLString;
	}
}
