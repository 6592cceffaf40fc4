/*
 * Reports how large the WebSphere authentication cache is in a heap snapshot.
 * getSecurityStatistics sums the retained heap and the Hashtable entry counts over all AuthCache
 * instances, and execute lists those two figures. It also lists the two cache-size system
 * properties, if set, as a single query result.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.SecurityStatistics;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

@Name("WAS Security")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Provide an overview of WAS Security.\n\n")
public class WASSecurity extends BasePlugin {
	
	public WASSecurity() {
		super();
	}

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		int numTasks = 1;
		listener.beginTask("Interrogating Dump for WAS Security Information", numTasks);
		try {
			List<SimpleListItem> list = new ArrayList<SimpleListItem>();
			
			// The list is built and returned inside the try, so the listener is closed by the
			// finally block even on success.
			SecurityStatistics stats = getSecurityStatistics(snapshot);
			list.add(new SimpleListItem("Number of Subjects in Authentication Cache", MATHelper.formatNumberWithCommas(stats.authCacheEntries)));
			list.add(new SimpleListItem("Authentication Cache Retained Heap", MATHelper.formatNumberWithBytes(stats.authCacheHeap)));
			// Each property row is added only when the system property is present in the dump.
			String acs = MATHelper.getSystemProperty(snapshot, "com.ibm.websphere.security.util.authCacheSize");
			if (acs != null) {
				list.add(new SimpleListItem("Authentication Cache Size Overriden", acs));
			}
			String acms = MATHelper.getSystemProperty(snapshot, "com.ibm.websphere.security.util.authCacheMaxSize");
			if (acms != null) {
				list.add(new SimpleListItem("Authentication Cache Max Size Overriden", acms));
			}
			
			MATHelper.workedAnotherOne(listener, numTasks);
			return new QuerySpec("WAS Security Information", SimpleListItem.createListResult(list));
		} finally {
			listener.done();
		}
	}
	
	public static SecurityStatistics getSecurityStatistics(ISnapshot snapshot) throws SnapshotException {
		SecurityStatistics stats = new SecurityStatistics();
		int[] authCaches = findObjects(snapshot, "com.ibm.ws.security.auth.AuthCache");
		// With no AuthCache instances, the loop does nothing and both totals stay at zero.
		for (int authCache : authCaches) {
			stats.authCacheHeap += snapshot.getRetainedHeapSize(authCache);
			// Only the cache's direct outbound references are checked, and each one that is a
			// Hashtable adds its entry count, so two Hashtables of 10 and 4 entries give 14.
			int [] outbounds = snapshot.getOutboundReferentIds(authCache);
			for (int outbound : outbounds) {
				if (MATHelper.isHashtable(snapshot, outbound)) {
					stats.authCacheEntries += MATHelper.getHashtableEntryCount(snapshot, outbound);
				}
			}
		}
		return stats;
	}

}
