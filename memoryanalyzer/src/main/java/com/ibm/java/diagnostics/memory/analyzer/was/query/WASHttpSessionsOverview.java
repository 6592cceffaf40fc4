/*
 * Builds a report section summarizing the WebSphere HTTP sessions found in a heap snapshot.
 * execute gets the session object ids and passes them to getStats. getStats walks each session
 * once, collecting sizes, dates, timeouts and per-application tallies into a
 * WASHttpSessionsStatistics. execute then turns those numbers into a name/value list, two
 * per-application tables sorted largest first, and an optional JSF pie chart. The progress
 * listener gets three units of work, one after each stage, and is closed in the finally block,
 * after which a table of the largest sessions from WASHttpSessions is appended.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;
import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.query.legacy.WASHttpSessions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("HTTP Sessions Overview")
@Category("IBM Extensions/WebSphere Application Server/HTTP")
@Help("Provide an overview of WAS HTTP Sessions.\n\n")
public class WASHttpSessionsOverview extends BasePlugin {

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec result = new SectionSpec("WebSphere Application Server HTTP Sessions Overview");
		try {
			int items = 3;
			listener.beginTask("Interrogating WAS HTTP Sessions", items);
			int[] sessions = WASHttpSessions.getSessions(snapshot);
			MATHelper.workedAnotherOne(listener, items);
			
			WASHttpSessionsStatistics stats = getStats(snapshot, listener, sessions);
			MATHelper.workedAnotherOne(listener, items);
			
			List<SimpleListItem> list = new ArrayList<SimpleListItem>();
			list.add(new SimpleListItem("Total Retained Heap of HTTP Session Management", MATHelper.formatNumberWithBytes(stats.totalRetainedHeapWithOverhead)));
			list.add(new SimpleListItem("Total Retained Heap of HTTP Sessions", MATHelper.formatNumberWithBytes(stats.totalRetainedHeap)));
			// A null result means no SessionContextParameters object gave a readable value, so the
			// row is omitted rather than shown as false.
			Boolean isM2M = checkM2M();
			if (isM2M != null) {
				list.add(new SimpleListItem("Is memory-to-memory replication enabled?", isM2M.toString()));
			}
			list.add(new SimpleListItem("Number of HTTP sessions", MATHelper.formatNumberWithCommas(stats.numSessions)));
			list.add(new SimpleListItem("Average Session Size", MATHelper.formatNumberWithBytes((long)stats.averageSessionSize)));
			list.add(new SimpleListItem("Maximum Session Size", MATHelper.formatNumberWithBytes(stats.maxSesionSize)));
			// These counts come from values read out of each session, so they are left out when
			// MATHelper reports the snapshot probably lacks memory contents; the per-application
			// tables below are held back the same way.
			if (!MATHelper.isProbablyMissingMemoryContents(snapshot)) {
				list.add(new SimpleListItem("Number of Unique Users", MATHelper.formatNumberWithCommas(stats.numUniqueUsers)));
				list.add(new SimpleListItem("Number of Unique Applications", MATHelper.formatNumberWithCommas(stats.numUniqueApplications)));
			}
			// firstCreated being set implies lastCreated is set; the access dates may still be null
			// if no session had a last access time, so they are shown only when present.
			if (stats.firstCreated != null) {
				EnhancedInstant dumpTime = MATHelper.getSnapshotCreationDate(snapshot);
				if (dumpTime != null) {
					list.add(new SimpleListItem("Approximate time of the dump", dumpTime.toString()));
				}
				list.add(new SimpleListItem("Oldest Session Created On", stats.firstCreated.toString()));
				list.add(new SimpleListItem("Newest Session Created On", stats.lastCreated.toString()));
				if (stats.firstAccessed != null) {
					list.add(new SimpleListItem("Oldest Session Last Access Time", stats.firstAccessed.toString()));
					list.add(new SimpleListItem("Newest Session Last Access Time", stats.lastAccessed.toString()));
				}
			}
			if (stats.minTimeout > 0) {
				// The cast to long happens before multiplying, so a large int timeout cannot
				// overflow; the value is treated as seconds, so 1800 becomes 1,800,000 ms.
				list.add(new SimpleListItem("Minimum Session Timeout", MATHelper.processMilliseconds((long)stats.minTimeout * 1000)));
			}
			// Testing minTimeout here is enough: it is only positive once some positive timeout
			// was seen, and that timeout also raised maxTimeout to at least the same value.
			if (stats.minTimeout > 0) {
				list.add(new SimpleListItem("Maximum Session Timeout", MATHelper.processMilliseconds((long)stats.maxTimeout * 1000)));
			}
			if (stats.jsfUsage > 0) {
				list.add(new SimpleListItem("Approximate Java Server Faces (JSF) usage", MATHelper.formatNumberWithBytes(stats.jsfUsage)));
			}
			if (list.size() > 0) {
				result.add(new QuerySpec("HTTP Sessions Information", SimpleListItem.createListResult(list)));
			}
			
			if (stats.sessionsByApp.size() > 0) {
				List < Entry<String, Long> > entryList = new ArrayList < Entry<String, Long> > ();
				for (Entry<String, Long> e : stats.sessionsByApp.entrySet()) {
					entryList.add(e);
				}
				// Sorts descending by session count: for app A with 5 and app B with 12,
				// compare(A, B) returns 12 compared to 5, which is positive, so B is listed first.
				entryList.sort(new Comparator < Entry <String, Long> > () {
					@Override
					public int compare(Entry<String, Long> x, Entry<String, Long> y) {
						return y.getValue().compareTo(x.getValue());
					}
				});
				
				List<SimpleListItem> itemList = new ArrayList<SimpleListItem>();
				for (Entry<String, Long> e : entryList) {
					itemList.add(new SimpleListItem(e.getKey(), "" + e.getValue()));
				}
				if (!MATHelper.isProbablyMissingMemoryContents(snapshot)) {
					result.add(new QuerySpec("Session counts by application", SimpleListItem.createListResult(itemList)));
				}
			}
			
			if (stats.bytesByApp.size() > 0) {
				List < Entry<String, Long> > entryList = new ArrayList < Entry<String, Long> > ();
				for (Entry<String, Long> e : stats.bytesByApp.entrySet()) {
					entryList.add(e);
				}
				// Same descending order, here by summed retained bytes per application.
				entryList.sort(new Comparator < Entry <String, Long> > () {
					@Override
					public int compare(Entry<String, Long> x, Entry<String, Long> y) {
						return y.getValue().compareTo(x.getValue());
					}
				});
				
				List<SimpleListItem> itemList = new ArrayList<SimpleListItem>();
				for (Entry<String, Long> e : entryList) {
					itemList.add(new SimpleListItem(e.getKey(), "" + e.getValue()));
				}
				if (!MATHelper.isProbablyMissingMemoryContents(snapshot)) {
					result.add(new QuerySpec("Sessions' retained heaps by application (bytes)", SimpleListItem.createListResult(itemList)));
				}
			}
			
			if (stats.jsfUsage > 0) {
				// The pie is scaled to the sessions' retained heap without overhead, and it holds
				// a single JSF slice with no backing object (id -1).
				PieFactory pie = new PieFactory(snapshot, stats.totalRetainedHeap);
				pie.addSlice(-1, "Java Server Faces (JSF)", 0, stats.jsfUsage);
				result.add(new QuerySpec("Retained Heap of HTTP Sessions", pie.build()));
			}
			
			MATHelper.workedAnotherOne(listener, items);
		} finally {
			listener.done();
		}
		
		// The largest-sessions table comes from a separate WASHttpSessions query run against the
		// same snapshot and listener.
		WASHttpSessions sessquery = new WASHttpSessions();
		sessquery.snapshot = this.snapshot;
		result.add(new QuerySpec("Largest HTTP Sessions", sessquery.execute(listener)));
		
		return result;
	}
	
	/**
	 * Returns null if no SessionContextParameters instance yields a usingMemToMem value, otherwise
	 * the OR of every value found, so one enabled instance makes the result true.
	 */
	private Boolean checkM2M() throws SnapshotException {
		Boolean result = null;
		int[] params = findObjects(snapshot, "com.ibm.ws.webcontainer.httpsession.SessionContextParameters");
		for (int paramId : params) {
			IObject obj = snapshot.getObject(paramId);
			Boolean usingM2M = MATHelper.resolveValueBool(obj, "usingMemToMem");
			if (usingM2M != null) {
				if(result == null) {
					result = usingM2M;
				} else {
					result = result || usingM2M;
				}
			}
		}
		return result;
	}
	
	/**
	 * Gathers every statistic in one pass over the given session ids, apart from the two heap
	 * totals and the JSF figure, which are computed separately. Sessions missing an id,
	 * application, date or positive timeout are skipped only for that figure and still count
	 * toward numSessions and the maximum size.
	 */
	public static WASHttpSessionsStatistics getStats(ISnapshot snapshot, IProgressListener listener, int[] sessions) throws SnapshotException {
		WASHttpSessionsStatistics stats = new WASHttpSessionsStatistics();
		// The "with overhead" total is taken from WASHttpSessions over the whole session
		// management structure, while the next line uses only the retained set of the session
		// objects themselves.
		stats.totalRetainedHeapWithOverhead = WASHttpSessions.getSessionsRetainedHeapSize(snapshot, listener);
		stats.totalRetainedHeap = MATHelper.getCustomizedRetainedSetSize(snapshot, listener, sessions);
		
		stats.numSessions = sessions.length;
		// Guards the division: with no sessions, both averages stay at their default 0.0.
		if (stats.numSessions > 0) {
			stats.averageSessionSizeWithOverhead = (double)stats.totalRetainedHeapWithOverhead / (double)stats.numSessions;
			stats.averageSessionSize = (double)stats.totalRetainedHeap / (double)stats.numSessions;
		}
		stats.maxSesionSize = 0;
		Set<String> sessionIds = new HashSet<String>();
		Set<String> appIds = new HashSet<String>();
		List<EnhancedInstant> createdList = new ArrayList<EnhancedInstant>();
		List<EnhancedInstant> accessedList = new ArrayList<EnhancedInstant>();
		int minTimeout = 0;
		int maxTimeout = 0;
		
		for (int session : sessions) {
			IObject sessionObject = snapshot.getObject(session);
			if (sessionObject.getRetainedHeapSize() > stats.maxSesionSize) {
				stats.maxSesionSize = sessionObject.getRetainedHeapSize();
			}
			String sessionId = WASHttpSessions.getSessionId(snapshot, session);
			if (sessionId != null) {
				sessionIds.add(sessionId);
			}
			String appId = WASHttpSessions.getSessionApplication(snapshot, session);
			if (appId != null) {
				appIds.add(appId);
				// Both maps start an unseen application at 0, so three sessions of one app
				// totalling 300 bytes leave a count of 3 and bytes of 300.
				stats.sessionsByApp.put(appId, stats.sessionsByApp.getOrDefault(appId, 0L) + 1);
				stats.bytesByApp.put(appId, stats.bytesByApp.getOrDefault(appId, 0L) + sessionObject.getRetainedHeapSize());
			}
			
			EnhancedInstant created = WASHttpSessions.getSessionCreatedDate(snapshot, session);
			if (created != null) {
				createdList.add(created);
			}
			EnhancedInstant accessed = WASHttpSessions.getSessionLastAccessedDate(snapshot, session);
			if (accessed != null) {
				accessedList.add(accessed);
			}
			int timeout = WASHttpSessions.getSessionTimeout(snapshot, session);
			if (timeout > 0) {
				// Zero marks "no timeout seen yet", so the first positive timeout seeds the
				// minimum: timeouts 1800, 0, 600 give a minimum of 600 and a maximum of 1800.
				if (minTimeout == 0) {
					minTimeout = timeout;
				} else if (timeout < minTimeout) {
					minTimeout = timeout;
				}
				if (timeout > maxTimeout) {
					maxTimeout = timeout;
				}
			}
		}
		
		stats.minTimeout = minTimeout;
		stats.maxTimeout = maxTimeout;
		// Unique users are counted as distinct non-null session id strings.
		stats.numUniqueUsers = sessionIds.size();
		stats.numUniqueApplications = appIds.size();
		if (createdList.size() > 0) {
			// After an ascending sort, the first and last elements are the earliest and latest
			// dates; if no session had a date, the fields stay null.
			Collections.sort(createdList);
			stats.firstCreated = createdList.get(0);
			stats.lastCreated = createdList.get(createdList.size() - 1);
		}
		if (accessedList.size() > 0) {
			Collections.sort(accessedList);
			stats.firstAccessed = accessedList.get(0);
			stats.lastAccessed = accessedList.get(accessedList.size() - 1);
		}
		
		// JSF usage is the retained set of every LRUMap instance in the snapshot, not only those
		// reachable from the sessions found above.
		int[] jsfSessionObjects = findObjects(snapshot, "com.sun.faces.util.LRUMap");
		stats.jsfUsage = MATHelper.getCustomizedRetainedSetSize(snapshot, listener, jsfSessionObjects);
		
		return stats;
	}

}
