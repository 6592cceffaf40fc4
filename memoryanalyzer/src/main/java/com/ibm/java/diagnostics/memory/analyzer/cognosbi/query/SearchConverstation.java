/*
 * Explains what a chosen thread object in a heap snapshot is waiting on or talking to. `doSearch`
 * first rejects non-thread objects. Unless it is searching from the top, it looks for a monitor
 * the thread waits on or is blocked on and lists the other runnable threads tied to it. If that
 * finds nothing, it walks the thread's owner objects for a socket, records its ports and address,
 * and tries to find the peer socket, its thread or the owning process. Every step appends rows to
 * one shared list, which becomes the table in the returned `SectionSpec`, with elapsed time
 * counted from the start recorded in `doSearch`.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.util.IProgressListener;

public abstract class SearchConverstation implements IQuery {
	@Argument
	public ISnapshot snapshot;
	@Argument(isMandatory= true)
	public IObject object;

	/**
	 * Depth bound handed to `SearchOwnerObject` and to `getRelatedThread`; `getThreadLink` doubles
	 * it.
	 */
	@Argument (isMandatory = true)
	public int maxNestedObjects = 3;

	/**
	 * Caps how many owner objects the socket loop in `searchTalkingToSocket` lists.
	 */
	@Argument (isMandatory = true)
	public int maxSearchCount = 1;



	/**
	 * Outcome of one socket search. `sectionSpec` stays null from the helper map until
	 * `searchTalkingToSocket` fills it in.
	 */
	class SearchResult {
		private SectionSpec sectionSpec;
		public boolean found;
		public  boolean isClientSocket ;
		public int localport;
		public int port;
		public IObject resultObject;
		public String message;
		public String thisClassName;
		public SearchResult( String thisClassName, boolean isClientSocket, IObject resultObject, int port, int localport,boolean found,SectionSpec sectionSpec) {
			this.isClientSocket = isClientSocket;
			this.localport = localport;
			this.port = port;
			this.resultObject = resultObject;
			this.thisClassName = thisClassName;
			this.found = found;
			this.sectionSpec = sectionSpec;
		}

		/**
		 * Reads the keys written by the helper's search methods. The boolean and int casts unbox,
		 * so a missing key throws `NullPointerException` here.
		 */
		public SearchResult(HashMap<String, Object> ret) {
			this.isClientSocket = (boolean) ret.get("isClientSocket");
			this.localport = (int) ret.get("localport");
			this.port = (int) ret.get("port");
			this.resultObject =  (IObject) ret.get("resultObject");
			this.thisClassName = (String) ret.get("thisClassName");
			this.found = (boolean) ret.get("found");
			this.sectionSpec = (SectionSpec) ret.get("sectionSpec");

		}
	}

	/**
	 * Runs the helper's channel-socket search from the query's thread object and wraps the
	 * returned map.
	 */
	protected SearchResult searchChannelSocket(SearchOwnerObject search)   throws Exception {
		HashMap<String, Object> ret = COGNOSBIHelper. searchChannelSocket(search,object);
		SearchResult  result = new SearchResult(ret);
		return result;
	}

	/**
	 * Same as `searchChannelSocket`, but for plain sockets; it is the fallback whenever the
	 * channel search finds nothing.
	 */
	protected SearchResult searchRegularSocket(SearchOwnerObject search)  throws Exception  {
		HashMap<String, Object> ret = COGNOSBIHelper.searchRegularSocket(search,object);
		SearchResult  result = new SearchResult(ret);
		return result;
	}

	/**
	 * Returns null when neither the monitor lookup nor the socket search yields a result, because
	 * a socket result with `found` false is discarded here.
	 */
	protected IResult doSearch(IProgressListener listener, boolean searchFromTop) throws Exception, SnapshotException {
		if (!COGNOSBIHelper.isThreadClass(snapshot, object)) {
			SectionSpec results = new SectionSpec("Search result");
			results = new  SectionSpec(MATHelper.getClassName(object) + " is not a thread object");
			return results;
		}
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		long startTime = System.currentTimeMillis();


		SearchOwnerObject search = new SearchOwnerObject(snapshot,  maxNestedObjects);
		search.setSearchFromTop(searchFromTop);
		search.setSkipNoneCognosFrame(false);


		SectionSpec returnSectionSpec = null;
		// The monitor lookup is skipped when searching from the top, and the socket search runs
		// only if no monitor section was produced.
		if (!searchFromTop ) {
			returnSectionSpec =  lookupWaitingOn(listener, list, startTime, search ); 
		}
		if (returnSectionSpec == null) {


			SearchResult returnResult1 = searchTalkingToSocket(listener, searchFromTop, list, search, startTime);
			if (returnResult1.found)
				returnSectionSpec = returnResult1.sectionSpec;
		}

		return  returnSectionSpec;

	}
	/**
	 * Tries three things in order: the object the thread waits on, then the monitor it is blocked
	 * on. If both fail and the top frame is in `Object.wait`, it returns a "waiting on unknown"
	 * section holding whatever rows are already in the list.
	 */
	private SectionSpec lookupWaitingOn(IProgressListener listener, List<BITableResultData> list, long startTime,
			SearchOwnerObject search) throws SnapshotException, Exception {
		SectionSpec returnResult = lookingupWaitedThreads(object, listener, startTime, list);
		if (returnResult == null)
			returnResult = lookingupBlockedThreads(object, listener, startTime, list);

		if ((returnResult == null) &&
				isObjecWaitCall(object)) {
			SectionSpec results = new SectionSpec("Details ");
			results = new  SectionSpec(object.getDisplayName() + " is waiting on unknown");
			String[] searchResultTitle2 = {"Thread Name", "Thread State"};

			results.add(new QuerySpec(MATHelper.getClassName(object), new BITableResult( list, snapshot, false, searchResultTitle2)));

			return results;

		} 
		else

			return returnResult;

	}

	/**
	 * An empty stack gives false.
	 */
	private boolean isObjecWaitCall(IObject obj) throws SnapshotException {
		IStackFrame[] frames = COGNOSBIHelper.getThreadStack(snapshot, obj.getObjectId());
		boolean waitAPIfound = false;
		// only the top frame tells whether the thread is inside Object.wait
		if (frames.length != 0) {
			IStackFrame frame = frames[0];
			if (frame.getText().contains("java.lang.Object.wait")) {
				waitAPIfound = true;
			}
		}
		return waitAPIfound;
	}

	private SectionSpec lookingupCountDownLatch(IObject obj, IProgressListener listener, SearchOwnerObject search,
			long startTime, List<BITableResultData> list) throws Exception {
		List<String> searchClassNames =  Arrays.asList("java.util.concurrent.CountDownLatch$Sync" );
		IObject latchSync = 	search.getFirstOwnerObject (obj,searchClassNames );
		if (latchSync != null) {
			return getRelatedThreadResult(listener, startTime, list, latchSync, null);
		} 
		return null;
	}

	/**
	 * If the searched object is itself a thread, only that thread is examined; otherwise the
	 * helper fills the map with thread ids related to it within `maxNestedObjects`. A row is added
	 * only for threads other than the queried one whose state text contains "runnable".
	 */
	private SectionSpec getRelatedThreadResult(IProgressListener listener, long startTime, List<BITableResultData> list,
			IObject searchedObj, IObject threadObj) throws Exception {
		HashMap<Integer, List<Integer>> relatedThreadIDs = new HashMap<Integer, List<Integer>> ();

		if ( COGNOSBIHelper.isThreadClass (snapshot,searchedObj ))
			// java.lang.Thread
			relatedThreadIDs.put(searchedObj.getObjectId() ,Arrays.asList(searchedObj.getObjectId()));
		else
			COGNOSBIHelper.getRelatedThread(searchedObj, threadObj, relatedThreadIDs, 0, listener, maxNestedObjects, snapshot);

		for (Map.Entry<Integer, List<Integer>> entry : relatedThreadIDs.entrySet()) {
			// An exception on one entry drops the rest of that entry's ids, but later entries are
			// still processed.
			try {
				for (Integer oid: entry.getValue()) {
					if (oid != object.getObjectId()) {
						IObject obj = snapshot.getObject(oid);
						String objectLink = COGNOSBIHelper.getThreadStackLink(obj, "thread", snapshot, listener,null,false);
						String state = COGNOSBIHelper.getThreadStackLink(obj, "state", snapshot, listener,null,false);
						if (state.contains("runnable")) {
							COGNOSBIHelper. addRow(Arrays.asList(objectLink, state), list);
						}
					}
				}
			}catch(Exception e) {

			}
		}
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;

		String[]  searchResultTitle = {"Thread Name ", "Thread State"};
		SectionSpec results = new SectionSpec("Details");
		// The list is shared, so rows added by earlier steps also count toward this "unknown"
		// test.
		if (list.size() == 0) {
			results = new SectionSpec(object.getDisplayName() + " is waiting on unknown");
		} else
			results = new SectionSpec(object.getDisplayName() + " is waiting on");
		results.add( new QuerySpec( 
				MATHelper.getClassName(object) + " (elapsed " + elapsedTime + " ms)",  new BITableResult( list, snapshot,false,   searchResultTitle))  );

		return results;
	}



	/**
	 * Uses the monitor found in the top frame of the queried thread once its state shows it
	 * blocked on monitor entry.
	 */
	private SectionSpec lookingupBlockedThreads(IObject obj, IProgressListener listener, long startTime,
			List<BITableResultData> list) throws Exception {
		if ( isBlockedBy(obj, listener)) {
			IObject monitorObject = getBlockedMonitorObject(object);
			return  getRelatedThreadResult(listener, startTime, list, monitorObject, null);
		}
		return null;
	}

	/**
	 * The channel search runs only when searching from the top; the regular socket search runs
	 * whenever the result is null or not found. The returned result always carries a
	 * `sectionSpec`.
	 */
	private SearchResult searchTalkingToSocket(IProgressListener listener, boolean searchFromTop,
			List<BITableResultData> list, SearchOwnerObject search, long startTime) throws Exception, SnapshotException {


		String searchSection = "Socket information";
		String[]  searchResultTitle = {"Address/Name", "Description"};
		SectionSpec results = new SectionSpec("Connected Socket Detail");
		SearchResult result = new SearchResult(null,    false, null,0, 0,false,null);
		if (searchFromTop) {
			result = searchChannelSocket(search);
		}
		if (result == null || !result.found) {
			result = searchRegularSocket(search);
		}


		if (result.found) {
			String address = COGNOSBIHelper.resolveRemoteAddress(result.resultObject);
			String objectLink;
			int count = 0;
			// `found` never changes inside the loop, so `count` ends it. With `maxSearchCount` 1:
			// `count` 0 passes, one row is added, `count++` yields 0 (not ≥ 1), the next owner is
			// fetched, and the loop stops at `count` 1.
			while (result.found && (count < maxSearchCount) ) {
				objectLink = MATHelper.getObjectHtmlLink(result.resultObject.getObjectAddress(),
						MATHelper.toHex(result.resultObject.getObjectAddress()));
				COGNOSBIHelper.addRow(Arrays.asList(objectLink, search.getCurrentMethod()), list);
				if (count++ >= maxSearchCount)
					break;
				result.resultObject =  search.getNextOwnerObject();
			
			} 
			// A remote port of 0 is reported as no established connection.
			if (result.port != 0)
				COGNOSBIHelper.addRow(Arrays.asList("port", String.valueOf(result.port)), list);
			else
				COGNOSBIHelper.addRow(Arrays.asList("port", "Connection is not established" ), list);
			COGNOSBIHelper.addRow(Arrays.asList("localport", String.valueOf(result.localport)), list);
			COGNOSBIHelper.addRow(Arrays.asList("hostName/Address", address), list);

			// `getSenderThread` is always evaluated first; the process lookup runs only when no
			// peer socket matched and the search is not from the top.
			if ((getSenderThread(result.localport, result.port, list, listener) ) ||
					searchFromTop)
			{

			} else
				getProcessNamePID(search, list, listener);
			// Equal non-zero local and remote ports add an extra comments row.
			if (result.localport == result.port &&
					(result.port != 0)	)
				COGNOSBIHelper.addRow(Arrays.asList("Comments", "Talk to Dana Whitfield") , list);

			String localDispatcherName = COGNOSBIHelper. getDispatchURL(snapshot);
			
			// `indexOf` > 0 requires the local port's digits to appear after the first character
			// of the dispatcher URL. For example, a URL containing ":9300/" with `localport` 9300
			// relabels the section as a listening socket.
			if   (localDispatcherName != null && 
					localDispatcherName.indexOf(String.valueOf(result.localport)) > 0) {
				searchSection = "Listenning socket information";
				if (!searchFromTop) {
					searchSection +=  ", no client socket information available";
				}
			}
		} else {
			// The not-found path adds a "Not found" row and returns without elapsed time; `found`
			// stays false, so `doSearch` drops this section.
			searchSection = "Search Result information"; 
			results = new SectionSpec("Search Result");
			COGNOSBIHelper.addRow(Arrays.asList("Not found", "Not found" ), list);
			results.add( new QuerySpec( 
					 searchSection     ,  new BITableResult( list, snapshot, false,   searchResultTitle))  );
			result.sectionSpec = results;
			return result;
		}

		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;

		results.add( new QuerySpec( 
				searchSection + " (elapsed " + elapsedTime + " ms)" ,  new BITableResult( list, snapshot, false,   searchResultTitle))  );
		result.sectionSpec = results;
		return result;
	}



	/**
	 * The thread is passed as `threadObj` so the helper can relate other threads to the waited-on
	 * object from this thread's side.
	 */
	private SectionSpec lookingupWaitedThreads(IObject obj, IProgressListener listener, long startTime,
			List<BITableResultData> list) throws SnapshotException, Exception {
		// find the object this thread waits on and the threads related to it
		IObject waiton = getWaitObject(obj);
		if (waiton != null) {
			return	getRelatedThreadResult(listener, startTime, list, waiton, obj);
		} 
		return null;

	}
	
	/**
	 * Looks for the other end of the connection: a socket whose remote port equals our local port
	 * and whose local port equals our remote port. For example, local 50000 and remote 9300 match
	 * a socket with port 50000 and localport 9300. Equal ports return false at once. The first
	 * pass skips class objects and zero ports. The fallback over `SocketChannelImpl` reads the
	 * `localAddress` and `remoteAddress` fields and has no zero-port check. Both passes stop at
	 * the first match.
	 */
	boolean getSenderThread(int receivingLocalport, int receivingRemotePort, List<BITableResultData> list,
			IProgressListener listener) throws Exception {
		boolean found = false;
		if (receivingLocalport == receivingRemotePort)
			return false;

		List<String> classNames = COGNOSBIHelper.getSocketClassNames();

		for (String className : classNames) {
			int socketIds[] = COGNOSBIHelper.getObjectIDs(className, snapshot);
			if (socketIds != null) {
				for (int i = 0; i < socketIds.length; i++) {
					IObject socketObj = snapshot.getObject(socketIds[i]);
					if (MATHelper.isClassObject(socketObj))
						continue;
					int port = COGNOSBIHelper.resolveRemotePort(socketObj);
					int localport = COGNOSBIHelper.resolveLocalPort(socketObj);
					if (port != 0 &&
							localport != 0 &&
							(receivingLocalport == port) &&
							(receivingRemotePort == localport)) {

						String objectLink = MATHelper.getObjectHtmlLink(socketObj.getObjectAddress(),
								MATHelper.toHex(socketObj.getObjectAddress()));
						COGNOSBIHelper.addRow(Arrays.asList("Matching Object in the thread [" + MATHelper.getClassName(socketObj)+ "]", objectLink), list);
						getThreadLink(list, listener, socketObj);
						found = true;
						break;
					}
				}
			}
			if (found)
				break;
		}
		if (found == false) {
			int socketIds[] = COGNOSBIHelper.getObjectIDs("sun.nio.ch.SocketChannelImpl", snapshot);
			if (socketIds != null) {
				for (int i = 0; i < socketIds.length; i++) {
					IObject socketObj = snapshot.getObject(socketIds[i]);
					if (MATHelper.isClassObject(socketObj))
						continue;
					IObject localAddress = MATHelper.resolveIObject(socketObj, "localAddress");
					int localport = COGNOSBIHelper.resolveLocalPort(localAddress);
					IObject remoteAddress = MATHelper.resolveIObject(socketObj, "remoteAddress");
					int port = COGNOSBIHelper.resolveRemotePort( remoteAddress);


					if ((receivingLocalport == port) &&
							(receivingRemotePort == localport)) {

						String objectLink = MATHelper.getObjectHtmlLink(socketObj.getObjectAddress(),
								MATHelper.toHex(socketObj.getObjectAddress()));
						COGNOSBIHelper.addRow(Arrays.asList("Matching Object in the thread [" + MATHelper.getClassName(socketObj)+ "]", objectLink), list);
						getThreadLink(list, listener, socketObj);

						found = true;
						break;
					}
				}
			}

		}
		return found;
	}

	/**
	 * True only when the link text contains "Inbound Read Selector"; an exception, such as a null
	 * text, leaves it false.
	 */
	private boolean  isSelectionPool (String threadStackLink) throws SnapshotException {
		boolean SelectionPool = false;
		try {
			SelectionPool = (threadStackLink.contains("Inbound Read Selector")  );
			if (!SelectionPool) {
				return false;
			}

		}catch(Exception e) {

		}
		return SelectionPool;
	}

	/**
	 * Searches related threads to twice the usual depth and adds a "Talking to thread" row for
	 * each one, except selector threads.
	 */
	private void getThreadLink(List<BITableResultData> list, IProgressListener listener, IObject socketObj)
			throws Exception {
		HashMap<Integer, List<Integer>> relatedThreadIDs = new HashMap<Integer, List<Integer>> ();
		COGNOSBIHelper.getRelatedThread(socketObj, relatedThreadIDs, 0, listener, maxNestedObjects*2, snapshot);
		String threadStackLink = "NA";
		boolean SelectionPool =false; 
		for (Map.Entry<Integer, List<Integer>> entry : relatedThreadIDs.entrySet()) {
			for (int oid: entry.getValue()) { 
				threadStackLink = COGNOSBIHelper.getThreadStackLink(snapshot.getObject(oid), snapshot, listener);
				SelectionPool = isSelectionPool(threadStackLink);
				if (!SelectionPool)
					COGNOSBIHelper.addRow(Arrays.asList("Talking to thread",  threadStackLink), list);

			}
		}
	}

	/**
	 * Tries the three owner classes in order, and the first one found wins. It writes "name
	 * [pid:port]", using an empty name when none is set and port 0 when `reportServerPort` cannot
	 * be read. For example, name "x" and pid 12 with no port give "x [12:0]".
	 */
	void getProcessNamePID(SearchOwnerObject search,  List<BITableResultData> list,
			IProgressListener listener) throws Exception {
		IObject process = null;
		for (String className : new String[] {"com.cognos.pogo.reportservice.ProcessFacade",
				"com.cognos.pogo.reportservice.ReportServerProcess",
				"com.cognos.xqebifw.cubingservices.CubingServicesComponentFactory$V5DataServerConnection"}){
			process =	search.getFirstOwnerObject (object,Arrays.asList(className) );
			if (process != null)
				break;
		}
		if ( process == null)
			return;

		String processName = MATHelper.resolveValueString(process, "processName");
		if ( processName == null)
			processName = "";
		int processID = MATHelper.resolveValueInt(process, "processID");
		int port = 0;
		try {
			port = MATHelper.resolveValueInt(process, "reportServerPort");
		}catch(Exception  e){

		}

		String processDesc = processName + " [" + processID + ":" + port + "]";
		COGNOSBIHelper.addRow(Arrays.asList("Talking to process:",   processDesc), list);
	}

	/**
	 * Both substrings must appear in the state text.
	 */
	private boolean isBlockedBy(IObject obj, IProgressListener listener) throws Exception {
		String objectLink = COGNOSBIHelper.getThreadStackLink(obj, "state", snapshot, listener,null,false);
		if ( objectLink.contains("alive") && objectLink.contains("block on monitor enter"))
			return true;
		else
			return false;
	}

	/**
	 * Scans frames from the top. The first `Object.wait` frame with locals returns its first
	 * local. Otherwise, the first non-wait frame after a wait frame is examined, only once. If its
	 * locals collapse to one distinct `toString` key, that object is returned; else it returns the
	 * last local whose class name appears in the frame text, or null when there are no locals.
	 */
	private IObject getWaitObject(IObject obj) throws SnapshotException {
		IStackFrame[] frames = COGNOSBIHelper.getThreadStack(snapshot, obj.getObjectId());
		boolean waitAPIfound = false;
		boolean firsTime = true;
		for (IStackFrame frame : frames) {
			if (frame.getText().contains("java.lang.Object.wait")) {
				waitAPIfound = true;

				int locals[] =frame.getLocalObjectsIds ();
				if (locals.length != 0) {
					int localId = locals[0];
					IObject localObj = snapshot.getObject(localId);
					return localObj;
				} 
			} else  if (waitAPIfound && !frame.getText().contains("java.lang.Object.wait") &&  firsTime) {
				firsTime = false;
				int locals[] =frame.getLocalObjectsIds ();
				HashMap<String, IObject> objectds = new HashMap<String, IObject>();
				IObject localObj = null;
				IObject matchedObj = null;
				for ( int localId:  locals) {
					localObj = snapshot.getObject(localId);
					if (frame.getText().contains(MATHelper.getClassName(localObj))) {
						matchedObj = localObj;
					}
					objectds.put(localObj.toString(), localObj);

				}
				if (objectds.size() == 1) {
					return localObj;
				} else {
					return 	matchedObj;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the text between the first space and "(", drops the leading character and the final
	 * ".method", then returns the first local whose class name matches ignoring case. For example,
	 * text such as "at a.b.Foo.bar(Foo.java:1)" yields "a.b.Foo". Text lacking a space or "("
	 * makes `substring` throw.
	 */
	private IObject getBlockedMonitorObject(IObject obj) throws SnapshotException {
		//Blocking object is in the top stack frame.
		IStackFrame[] frames = COGNOSBIHelper.getThreadStack(snapshot, obj.getObjectId());

		if (frames.length != 0) {
			IStackFrame lastframe =frames[0];  	
			String method = lastframe.getText();
			int st = method.indexOf(" ");
			int ed = method.indexOf("(");
			String className = method.substring(st,ed);
			className = className.substring(1, className.lastIndexOf("."));
			int locals[] =lastframe.getLocalObjectsIds ();

			for ( int localId:  locals ) {
				IObject localObj = snapshot.getObject(localId);
				if (className.equalsIgnoreCase(MATHelper.getClassName(localObj))) {
					return localObj;
				} 
			}				
		}
		return null;
	}



}
