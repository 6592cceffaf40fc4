/*
 * Builds a "Slow and Hung Threads" report from a heap snapshot. execute asks COGNOSBIHelper for
 * the longest-running threads, keyed by start timestamp, and lists them twice: first with
 * millisecond timestamps, then with nanosecond ones. It then lists lock-manager contexts that hold
 * locks, thread-pool workers flagged as hung, and a count of thread classes that have no start
 * time. prepareCallStackInfo builds the rows of every per-thread table and returns the display
 * name the sections filter on. The knownThreads set is shared by the helper calls and the long-run
 * and hung sections, so a thread already reported there is not listed again.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.performance;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.ImageStackFrame;
import com.ibm.dtfj.java.JavaThread;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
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
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;
import org.w3c.dom.Document;

/**
 * The command name is what the query is invoked by; the category places it in the query menu.
 */
@Name("Long Run Threads")
@Category("IBM Extensions/Cognos Analytics Extensions/Performance")
@Help("Long Run Threads")
@CommandName("long_run_threads")
public class LongRunThread implements IQuery {
	
	@Argument
	public ISnapshot snapshot;
	
	/**
	 * How many longest-running threads each of the two helper lookups is asked for.
	 */
	@Argument
	public int top = 10;
	
	/**
	 * When true, a thread is reported only if its display name contains "runnable".
	 * prepareCallStackInfo adds that suffix only when the JVM thread state string contains it.
	 */
	@Argument(isMandatory = true)
	public boolean runnableOnly = false;
	
	/**
	 * Passed to BIRuleLibrary.getRequest to choose which request object is read from a thread.
	 */
	@Argument(isMandatory = true)
	public boolean regularRequest = true;
	
	public int maxNestedObjects = 3;
	public int maxNestedXMLElements = 100;
	public int maxSiblingCount = 2000;
	
	/**
	 * Lock codes read from a context's currentLockType_ field and turned into text by
	 * getLockTypeString.
	 */
	public static final int LOCKTYPE_UNSET = -1;
	public static final  int LOCKTYPE_SHARED = 0;
	public static final  int LOCKTYPE_SHARED_DESCENDANT = 1;
	public static final  int LOCKTYPE_SHARED_EXCLUSIVE_DESCENDANT = 2;
	public static final  int LOCKTYPE_EXCLUSIVE = 3;
	public static final  int LOCKTYPE_EXCLUSIVE_PARENT = 4;
	public static final  int LOCKTYPE_HAVEBEENACQUIRED = 5;
	public static final  int LOCKTYPE_CHILD_MUTEX = 6;
	public static final  int LOCKTYPE_PARENT_CHILD_MUTEX = 7;
	/**
	 * Path-usage codes 10 to 22, also named by getLockTypeString.
	 */
	public static final  int LM_PATHUSAGE_QUERY = 10;
	public static final  int LM_PATHUSAGE_ADD = 11;
	public static final  int LM_PATHUSAGE_ADDREPLACE = 12;
	public static final  int LM_PATHUSAGE_UPDATE = 13;
	public static final  int LM_PATHUSAGE_UPDATERENAME = 14;
	public static final  int LM_PATHUSAGE_DELETE = 15;
	public static final  int LM_PATHUSAGE_COPYSRC = 16;
	public static final  int LM_PATHUSAGE_COPYDEST = 17;
	public static final  int LM_PATHUSAGE_MOVESRC = 18;
	public static final  int LM_PATHUSAGE_MOVEDEST = 19;
	public static final  int LM_PATHUSAGE_SECURITYREF = 20;
	public static final  int LM_PATHUSAGE_VERIFY = 21;
	public static final  int LM_PATHUSAGE_QUERYATOMIC = 22;
	/**
	 * These two share the value 16 with LM_PATHUSAGE_COPYSRC, so getLockTypeString reports them as
	 * "COPYSRC"; a switch cannot hold the same label twice.
	 */
	public static final  int LM_PATHUSAGE_COGNOSPROP = LM_PATHUSAGE_COPYSRC;
	public static final  int LM_PATHUSAGE_QUERYDESCENDANTS = LM_PATHUSAGE_COPYSRC;

	
	/**
	 * Display names of threads already given a section. The helper also receives it, and the
	 * long-run and hung sections add to it and skip names already present.
	 */
	private HashSet<String> knownThreads = new HashSet<String>();
	/**
	 * Filled by the helper with the class names of threads that lack a start time; counted at the
	 * end of execute.
	 */
	private List<String> unknownThreadClasses = new ArrayList<String>();
	
	
	
	/**
	 * Maps a lock or path-usage code to its name. Any unlisted code, for example 8, yields
	 * "UNKNOWN=8" instead of null.
	 */
	public static String getLockTypeString(int nType)
	{
	    String szType = null;

	    switch (nType)
	    {
	        case LOCKTYPE_UNSET: szType = "UNSET"; break;
	        case LOCKTYPE_SHARED: szType = "SHARED"; break;
	        case LOCKTYPE_SHARED_DESCENDANT: szType = "SHARED_DESCENDANT"; break;
	        case LOCKTYPE_SHARED_EXCLUSIVE_DESCENDANT: szType = "SHARED_EXCLUSIVE_DESCENDANT"; break;
	        case LOCKTYPE_EXCLUSIVE: szType = "EXCLUSIVE"; break;
	        case LOCKTYPE_EXCLUSIVE_PARENT: szType = "EXCLUSIVE_PARENT"; break;
	        case LOCKTYPE_HAVEBEENACQUIRED: szType = "HAVEBEENACQUIRED"; break;
	        case LOCKTYPE_CHILD_MUTEX: szType = "CHILD_MUTEX"; break;
	        case LOCKTYPE_PARENT_CHILD_MUTEX: szType = "PARENT_CHILD_MUTEX"; break;

	        case LM_PATHUSAGE_QUERY: szType = "QUERY"; break;
	        case LM_PATHUSAGE_ADD: szType = "ADD"; break;
	        case LM_PATHUSAGE_ADDREPLACE: szType = "ADDREPLACE"; break;
	        case LM_PATHUSAGE_UPDATE: szType = "UPDATE"; break;
	        case LM_PATHUSAGE_UPDATERENAME: szType = "UPDATERENAME"; break;
	        case LM_PATHUSAGE_DELETE: szType = "DELETE"; break;
	        case LM_PATHUSAGE_COPYSRC: szType = "COPYSRC"; break;
	        case LM_PATHUSAGE_COPYDEST: szType = "COPYDEST"; break;
	        case LM_PATHUSAGE_MOVESRC: szType = "MOVESRC"; break;
	        case LM_PATHUSAGE_MOVEDEST: szType = "MOVEDEST"; break;
	        case LM_PATHUSAGE_SECURITYREF: szType = "SECURITYREF"; break;
	        case LM_PATHUSAGE_VERIFY: szType = "VERIFY"; break;
	        case LM_PATHUSAGE_QUERYATOMIC: szType = "QUERYATOMIC"; break;

	        default:
	            szType = "UNKNOWN=" + nType;
	            break;
	    }

	    return szType;
	}

	
	/**
	 * Sections are added in this order: long-run by milliseconds, long-run by nanoseconds,
	 * lock-manager contexts, hung workers, then the unknown-class summary. Because knownThreads is
	 * filled as it goes, an earlier section claims a thread first.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		
		long startTime = System.currentTimeMillis();

		SectionSpec results = new SectionSpec("Slow and Hung Threads");
		String[] title = new String[] {"Name","Description"};
		
		HashMap<IObject,BigInteger> longRuntrheads = new HashMap<IObject,BigInteger>();
		
		// The returned baseline is the timestamp each thread's start time is subtracted from to
		// get its age in seconds.
		long baselineTimestamp = COGNOSBIHelper.getLongestRunThreads(snapshot, top, knownThreads,unknownThreadClasses,longRuntrheads,listener);

		generateLongRunThreadSections(results, title, listener, longRuntrheads,baselineTimestamp,false);
		
		String[] title2 = new String[] {"Name","Description-Using Nano Time"};
		// The same map is handed to the nanosecond lookup, which fills it for the second pass.
		long baselineNanoTimestamp = COGNOSBIHelper.getLongestNanoRunThreads(snapshot, top, knownThreads,unknownThreadClasses,longRuntrheads,listener);
				
		generateLongRunThreadSections(results, title2, listener, longRuntrheads,baselineNanoTimestamp,true);
		generateCMBlockingThreadSections(results, title, listener);
		generateWebsphereHungSections(results, title, listener);
		
		
		generateUnknownThreadSummary( results,  unknownThreadClasses);
		
		// When no section was produced, a single "No hung thread is found" row keeps the report
		// from being empty.
		if (results.getChildren().size() == 0)
		{
			List<BITableResultData> list = new ArrayList<BITableResultData>();
			
			COGNOSBIHelper.addRow(Arrays.asList("Reason","No hung thread is found"), list);
			results.add(new QuerySpec("Detail:", new BITableResult(list, snapshot, title)));
		}
		
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		
		// The report title carries the wall-clock time this query took.
		results.setName("Slow and Hung Threads (elapsed " + String.valueOf(elapsedTime)+" ms)");

		return results;

	}

	
	   /**
	    * Turns the list of class names into per-class counts; for example, a list holding class A
	    * twice gives the row "A, 2". The table is added only when there is at least one row.
	    */
	   private void generateUnknownThreadSummary( SectionSpec results, List<String> unknownThreadClasses) throws SnapshotException
	    {
		   
			HashMap<String, Integer> summary = COGNOSBIHelper.createSummaryHashMapFromList(unknownThreadClasses);
			List<BITableResultData> list = new ArrayList<BITableResultData>();	    
		    
			Iterator it = summary.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				COGNOSBIHelper.addRow(Arrays.asList((String) pair.getKey(), pair.getValue().toString()),
						list);
			}
			if (list.size()>0)
		    {  
			    	String[] title = new String[] { "Thread Class With No Start Time" , "Count"};
					COGNOSBIHelper.indentationRemoval(list, 0);
					results.add(new QuerySpec("Unknown Thread Summary", new BITableResult(list, snapshot, false, title)));
		   }	
	    }
	

	/**
	 * Lists the threads from oldest start time to youngest. Each sorted timestamp triggers a scan
	 * of every thread, and only threads with that exact value are handled. Threads that share a
	 * timestamp are therefore met more than once, but knownThreads keeps each to a single section.
	 * The counts map tracks how many threads seen so far in this pass have the same concatenated
	 * stack text.
	 */
	private void generateLongRunThreadSections(SectionSpec results, String[] title, IProgressListener listener, HashMap<IObject,BigInteger> longRuntrheads,long baselineTimestamp,boolean nanoTime)
			throws Exception {
		
		
		/*** Long running threads ***/
		List<BigInteger> elpasedTimes = new ArrayList<BigInteger>(longRuntrheads.values());
		// Ascending order by long value: the smallest start timestamp, the oldest thread, comes
		// first.
		Collections.sort(elpasedTimes, new Comparator<BigInteger>(){
		    @Override
		    public int compare(BigInteger o1, BigInteger o2) {
		        if(o1.longValue()>o2.longValue()){
		            return 1;
		        }else if(o1.longValue()<o2.longValue()){
		            return -1;
		        }      
		        return 0;
		    }
		});
		
    	HashMap<String, Integer> counts = new HashMap<String, Integer>();	

		for (BigInteger elapseTime : elpasedTimes) {
			
			int numCount = 0;
			
			for (IObject longThread: longRuntrheads.keySet())
			{
				List<BITableResultData> list = new ArrayList<BITableResultData>();
				// The row list is created before this check, so a skipped thread only discards an
				// empty list.
				if (longRuntrheads.get(longThread).longValue() != elapseTime.longValue())
					continue;
	    		StringBuffer currentThreadStack = new StringBuffer();

				
			String threadName = prepareCallStackInfo(longThread, list, listener,currentThreadStack);
		    String runTimeInfo = BIRuleLibrary.lookingupTimeFromJVMThread(longThread, snapshot, listener);

	    	String tstack = currentThreadStack.toString();
	    	// The first thread with a given stack text reports 1, and later matching threads
	    	// report 2, 3 and so on.
	    	if (!counts.containsKey(tstack))
	    	{
	    		numCount = 1;
	    		counts.put(tstack, 1);
	    	}
	    	else
	    	{
	    		numCount = counts.get(tstack);
	    		numCount++;
	    		counts.put(tstack, numCount);
	    	}
    	
			// The thread must pass the runnable filter and not already be reported. Its name is
			// recorded before the section is added.
			if ( (!runnableOnly || threadName.contains("runnable")) && !knownThreads.contains(threadName)) {
				knownThreads.add(threadName);

				long currentTime = longRuntrheads.get(longThread).longValue();
				// Age is the baseline minus this thread's start. In milliseconds, 9000 - 4000 =
				// 5000, which divides by 1000 to 5 s. In nanoseconds, 5000000000 - 2000000000
				// divides by 1000000000 to 3 s. The int product 1000000*1000 still fits in an int.
				long elapsedTime = baselineTimestamp - currentTime;
				if (nanoTime)
					elapsedTime = elapsedTime/(1000000*1000);
				else
					elapsedTime = elapsedTime/(1000);

				// The title holds the name, local start time, age, how many threads so far share
				// this call stack, and the JVM thread info.
				results.add(new QuerySpec(threadName + ", start time: " + COGNOSBIHelper.getTimeStringWithLocalTimeZone(currentTime,snapshot) + ", "+String.valueOf(elapsedTime) +"(s) older than youngest" + " - with " + numCount +" instances of this callstack."
						+ " JVM thread Info:"+ runTimeInfo
						, new BITableResult(list, snapshot, title)));
			}
		}		
	  }
     }
	

	/**
	 * Scans every instance of the WebSphere thread-pool worker class, including subclasses. Only
	 * workers whose isHung field resolves to true are considered. A null result, meaning the field
	 * could not be read, skips the worker.
	 */
	private void generateWebsphereHungSections(SectionSpec results, String[] title, IProgressListener listener)
			throws Exception {
		
		/* com.ibm.ws.util.ThreadPool$Worker
		 *  private volatile boolean keepGoing; private volatile boolean isHung; */
		String className = "com.ibm.ws.util.ThreadPool$Worker";
		Collection<IClass> contextClasses = snapshot.getClassesByName(className, true);
		if (contextClasses != null) {
			for (Object obj : contextClasses) {
				IClass connectionClass = (IClass) obj;
				int[] objectIds = connectionClass.getObjectIds();
				for (int id : objectIds) {
					IObject o = snapshot.getObject(id);
					Boolean isHung = MATHelper.resolveValueBool(o, "isHung");
					if ((isHung != null) && isHung) {
						List<BITableResultData> list = new ArrayList<BITableResultData>();

						String threadName = this.prepareCallStackInfo(o, list, listener);
						
						if ( (!runnableOnly || threadName.contains("runnable")) && !this.knownThreads.contains(threadName)) {
							this.knownThreads.add(threadName);
							results.add(new QuerySpec(threadName + " Hung", new BITableResult(list, snapshot, title)));
						}
					}
				}
			}
		}
		
	}
	
    /**
     * Same as the four-argument form, but the stack text is not collected.
     */
    private String prepareCallStackInfo(IObject o,
			List<BITableResultData> list, IProgressListener listener) throws Exception {
    	return prepareCallStackInfo( o,
    			 list,  listener, null);
    }
	/**
	 * Fills list with a row "0" holding the stack link, with the operation prepended when one is
	 * known, plus the tracking and request links. Java frames follow as rows 1..n, then a marker
	 * row and the native frames. It returns the thread name, a " (runnable)" suffix and the
	 * component name. When no thread object is found, the name stays "Unknown" and the only row is
	 * "Call Stack, Unknown". Each Java frame's text is appended to callStackString when it is
	 * non-null.
	 */
	private String prepareCallStackInfo(IObject o,
			List<BITableResultData> list, IProgressListener listener,StringBuffer  callStackString) throws Exception {
		// name
		List<String> callStack = new ArrayList<String>();
		List<String> nativeCallStack = new ArrayList<String>();

		String threadName = "Unknown";
		String threadStatus = "";
		
		IObject threadObj = getThreadObj(o);
		if (threadObj != null) {
			String threadNameTmp = MATHelper.resolveValueRefString(
					threadObj, Arrays.asList(new String[]{"name"}),"value");
			if ((threadNameTmp != null) && (!"".equalsIgnoreCase(threadNameTmp)))
				threadName = threadNameTmp;
		

		String operation = "NA";
		String soapRequest = null;
		// Any failure reading or parsing the request is printed and leaves the operation as "NA".
		try {
			SearchResultValuePair soapObject = null;
			soapObject = BIRuleLibrary.getRequest(snapshot,o, regularRequest);
			if (soapObject != null)
				soapRequest = soapObject.text;
				
			if (soapRequest != null) {
				Document doc = COGNOSBIHelper.getDOM(soapRequest);
				if (doc != null) {
					operation = COGNOSBIHelper.resolveOperation(doc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String linkString = "NA";
	    String threadState = "";

		// row 0, thread display name
		try {
			// The state text comes from the DTFJ JavaThread. Corrupt dump data is printed and
			// leaves the state empty.
			JavaThread thread = COGNOSBIHelper.getIBMJavaThread(snapshot, listener,
					snapshot.getObject(threadObj.getObjectId()));
			if (thread != null) {
				threadState = " ("
						+ COGNOSBIHelper.getThreadStateString(thread.getState()) + ") ";
			}else
				threadState ="";
		} catch (CorruptDataException e) {

			e.printStackTrace();
		}
		
		
		if (!"NA".equalsIgnoreCase(operation)) {
			linkString = operation+" " + COGNOSBIHelper.getThreadStackLink(threadObj, snapshot, listener);
		} else {
			linkString = COGNOSBIHelper.getThreadStackLink(threadObj, snapshot, listener);
		}
		
		String trackingSoapLink="";
		if ((soapRequest!=null) && this.regularRequest)
			trackingSoapLink="("+COGNOSBIHelper.getCognosHtmlLink("Tracking","Tracking_Info", threadObj)+","+
					COGNOSBIHelper.geCognosSoapHtmlLink("Request","original_request", threadObj)+")";
		
		//Always print out
		trackingSoapLink="("+COGNOSBIHelper.getCognosHtmlLink("Tracking","Tracking_Info", threadObj)+","+
		COGNOSBIHelper.geCognosSoapHtmlLink("Request","current_request", threadObj)+")";
		
		// Row "0" always comes before the numbered frames.
		COGNOSBIHelper.addRow( Arrays.asList("0", linkString+ trackingSoapLink), list);
		
		// Only the JVM state decides the runnable suffix that the runnableOnly filter later
		// checks.
		if (threadState.contains("runnable"))
			threadStatus = " (runnable)";

		callStack = getCallStackSting(snapshot, threadObj);
		nativeCallStack = getNativeCallStackString(threadObj, listener);
		

	  }

		// With no Java frames, native frames are not listed even if they were found.
		if (callStack.size() == 0) {
			// need to put something on the list to indicate that we processed
			// it
			COGNOSBIHelper.addRow( Arrays.asList("Call Stack", "Unknown"), list);
		} else {

			int i = 0;
			for (String stackElement : callStack) {
				i++;
				COGNOSBIHelper.addRow(Arrays.asList( String.valueOf(i), stackElement), list);
				if (callStackString != null)
					callStackString.append(stackElement);
			}
			// Numbering continues past the Java frames. With 3 Java frames, the marker is row 4
			// and the native frames start at row 5.
			if (nativeCallStack.size() > 0)
			{
				i++;
				COGNOSBIHelper.addRow(Arrays.asList( String.valueOf(i), "Native call stack"), list);
			}
			for (String stackElement : nativeCallStack) {
				i++;
				// Native procedure names are HTML-encoded before display.
				COGNOSBIHelper.addRow(Arrays.asList( String.valueOf(i), COGNOSBIHelper.htmlEncoding(stackElement)), list);
        	}
		}
		
		
		return  threadName + threadStatus + COGNOSBIHelper.getComponentName(snapshot,threadObj);

	}

	/**
	 * Returns o itself when it is a thread, otherwise the first outbound reference that is a
	 * thread. Returns null when neither is.
	 */
	private IObject getThreadObj(IObject o) throws SnapshotException {
		IObject threadObj = null;
		if (COGNOSBIHelper.isThreadClass(snapshot, o))
			threadObj = o;
		if (threadObj == null) {
			List<NamedReference> refs = o.getOutboundReferences();
			for (NamedReference ref : refs) {
				IObject refo = ref.getObject();
				if (COGNOSBIHelper.isThreadClass(snapshot, refo)) {
					threadObj = refo;
					break;
				}
			}
		}
		return threadObj;

	}
	
	/**
	 * Reads native frames through the DTFJ thread found by the shortest thread ID. Any exception
	 * is printed and returns the frames collected so far, possibly none.
	 */
	private List<String> getNativeCallStackString(IObject o,
			IProgressListener listener) {
		List<String> ret = new ArrayList<String>();

		try {
			int threadId = COGNOSBIHelper.getShortestThreadID(snapshot, o);
			JavaThread jtd = COGNOSBIHelper.getIBMJavaThread(snapshot, listener,
					snapshot.getObject(threadId));
			Iterator frames = jtd.getImageThread().getStackFrames();

			while (frames.hasNext()) {
				Object frame = frames.next();
				// Only ImageStackFrame entries give procedure names; other objects from the
				// iterator are ignored.
				if (frame instanceof ImageStackFrame) {
					ImageStackFrame frm = (ImageStackFrame) frame;
					ret.add(frm.getProcedureName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ret;

		}
		return ret;
	}

	/**
	 * Reports a thread for each lock-manager context, including subclasses, unless the context's
	 * exclusive and coarse locking flags both resolve to false. This section does not consult or
	 * update knownThreads, so a thread reported earlier can appear again here with its lock type.
	 */
	private void generateCMBlockingThreadSections(SectionSpec results, String[] title, IProgressListener listener)
			throws Exception {
		/*
		 * com.cognos.cm.locking.CMLockManagerContext private boolean
		 * hasExclusiveLocks_; int currentLockType_;
		 */
		String className = "com.cognos.cm.locking.CMLockManagerContext";
		Collection<IClass> contextClasses = snapshot.getClassesByName(className, true);
		if (contextClasses != null) {
			for (Object obj : contextClasses) {
				IClass connectionClass = (IClass) obj;
				int[] objectIds = connectionClass.getObjectIds();
				for (int id : objectIds) {
					IObject o = snapshot.getObject(id);
					Boolean hasExclusiveLocks = MATHelper.resolveValueBool(o, "hasExclusiveLocks_");
					Boolean coarseLocking = MATHelper.resolveValueBool(o, "coarseLocking_");

					// Skips a context with neither exclusive nor coarse locking; later contexts
					// are still examined.
					if ((hasExclusiveLocks != null) && (hasExclusiveLocks == false)
							&& (coarseLocking != null) && (coarseLocking == false)) {
						continue;

					}

					List<BITableResultData> list = new ArrayList<BITableResultData>();
					String threadName =  this.prepareCallStackInfo(o, list, listener);
					if (!runnableOnly || threadName.contains("runnable")) {
						// add the lock type
						int currentLockType = MATHelper.resolveValueInt(o, "currentLockType_");

						// The section title ends with the context's current lock type in readable
						// form.
						results.add(new QuerySpec(threadName + ", " + this.getLockTypeString(currentLockType),
								new BITableResult(list, snapshot, title)));
					}
				}
			}
		
		}

	}

	/**
	 * Collects the text of each Java stack frame for o; the list is empty when the helper finds no
	 * stack.
	 */
	private List<String> getCallStackSting(ISnapshot snapshot, IObject o) throws SnapshotException {
		List<String> ret = new ArrayList<String>();
		IStackFrame frames[] = COGNOSBIHelper.getThreadStack(snapshot, o.getObjectId());
		if (frames != null) {
			for (IStackFrame frame : frames) {
				ret.add(frame.getText());
			}
		}else
			return ret;

		return ret;
	}
}
