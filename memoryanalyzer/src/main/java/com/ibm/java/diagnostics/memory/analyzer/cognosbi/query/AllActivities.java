/*
 * Reports Cognos activity-tracking objects found in a heap snapshot as an activity summary plus a
 * detail table. execute first gathers object IDs from the classes named by every tracking
 * resolver, capped by max_numbers_of_activities. It then matches each non-class object against
 * those resolvers and walks shortest GC-root paths to name the first root reached. It hands the
 * match and a link for that root to COGNOSBIHelper.getAllTrackingInfoFromString, which fills the
 * shared row and summary lists that both report sections are built from.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BISearchRule;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.IPathsFromGCRootsComputer;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@Help("All Activities" + "\n\n")
@Name("All Activities")
@CommandName("All_Activities")
public class AllActivities extends BasePlugin{
	
	public int maxNestedObjects = 3;
	public int maxNestedXMLElements = 100;
	public int maxSiblingCount = 2000;
	/**
	 * The annotation applies to max_numbers_of_activities below the blank line, making it a
	 * required query argument that caps how many object IDs are gathered.
	 */
	@Argument(isMandatory = true)

	public int max_numbers_of_activities = 1000;
	
	public IResult execute(IProgressListener listener) throws Exception {
		long startTime = System.currentTimeMillis(); 

		SectionSpec results = new SectionSpec("All Activities");
		
		String sectionTitle = "Activity Detail";
		String notFound = "Not found";
		
		List<BITableResultData> list = new ArrayList<BITableResultData>();

		String[] title = { "sessionContext", "requestContext", "nodeID", "hopCount",  "status", "processID", "username", "remote address [original address]", "browser", "operation", "thread name", "address" };
		
		List<BISearchRule> allTrackingResolvers = BIRuleLibrary.getInstance(snapshot).getTrackingResolvers(null);
		// A set, so an ID reported by more than one resolver is examined only once.
		HashSet<Integer> hs = new HashSet<Integer>();
		// The counter runs across all resolvers and counts IDs already in the set. With a cap of
		// 1000, a first class with 800 instances and a second with 500 yield only the first 200 of
		// the second; once past the cap, each later resolver stops at its first ID.
		int max_hs_counter = 0;
		for (BISearchRule bs : allTrackingResolvers){
			try {
				
				// A resolver whose lookup throws is skipped by the empty catch below, and the
				// remaining resolvers still run.
				int[] ids = COGNOSBIHelper.getObjectIDs(bs.getClassName(), snapshot);
				for (int i=0; ids!=null && i<ids.length; i++){
					max_hs_counter++;
					if (max_hs_counter>max_numbers_of_activities){
						break;
					}
					hs.add(ids[i]);
				}
			} catch (Exception ex){
			}
		}
		List<String> summary = new ArrayList<String>();

		for (Integer id : hs) {
			IObject object = snapshot.getObject(id);

			//Not report class objects
			if (MATHelper.isClassObject(object)) {
				continue;
			}


			// A null result or null text means the object carries no tracking data, so it adds no
			// row.
			SearchResultValuePair trackingObject = BIRuleLibrary.getInstance(snapshot).search(object, allTrackingResolvers);
			//try to get the shortest path to the root for the tracking object obtaining the thread name

			String threadName = "Unknown";
			IObject ob = null;
			if (trackingObject != null && trackingObject.text != null) {

				IPathsFromGCRootsComputer computer = snapshot.getPathsFromGCRoots(object.getObjectId(), null);
				int[] path;
				// Paths come shortest first, and the loop stops as soon as a root has been named;
				// within a path, the first element that is a GC root supplies the name.
				while ((path = computer.getNextShortestPath()) != null && "Unknown".equalsIgnoreCase(threadName)) {
					for (int x = 0; x < path.length; ++x) {
						if (snapshot.isGCRoot(path[x])) {
							ob = snapshot.getObject(path[x]);
							threadName = ob.getDisplayName();
							break;
						}
					}
				}

				String threadIDLink = "NA";
				// A display name starting with "class" marks a class root, linked to its outgoing
				// references; any other root is linked to the thread_overview query by its hex
				// address.
				if (threadName.indexOf("class") == 0) {	//not thread but class
					threadIDLink = MATHelper.getOutgoingReferencesHtmlLink(threadName, ob);
				}
				else {
					threadIDLink = new StringBuilder("<a href=\"mat://query/thread_overview+").append(MATHelper.toHex(ob)).append("\">").append(threadName).append("</a>").toString();
				}
				COGNOSBIHelper.getAllTrackingInfoFromString(list, summary, trackingObject.addr, trackingObject.text, threadIDLink);
			}
		}
		String[] ss = { "Operation", "Count" };
		// The summary section is added before the detail section, so it appears first in the
		// report.
		COGNOSBIHelper.generateActivitiesSummary(results, summary, snapshot);

		if (list != null && list.size() > 0) {
			results.add(new QuerySpec(sectionTitle, new BITableResult(list, snapshot, false, title)));
		}
		else {
			results.add(new QuerySpec(sectionTitle, new TextResult(notFound)));
		}
	
		long endTime   = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		// The section title carries the elapsed time, e.g. "All Activities (elapsed 250 ms)".
		results.setName("All Activities (elapsed " + String.valueOf(elapsedTime) + " ms)");

		return results;
	}
}
