/*
 * Finds threads linked to a chosen object, or to every instance of its class, and tabulates object
 * and thread links. COGNOSBIHelper.getRelatedThread fills a map from object ID to a list of object
 * IDs, searching up to a nesting limit. The results are then rendered through
 * COGNOSBIHelper.getThreadStackLink and filtered by the text of those links. The table title names
 * the object's class and the elapsed milliseconds.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Find related thread for selected object.
 */
@Name("Related Threads")
@Category("IBM Extensions/Cognos Analytics Extensions/Find")
@Help("Related Threads\n\n")
@CommandName("related_threads")
public class RelatedThread implements IQuery {

	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory = true)
	public IObject object;

	/**
	 * When true, every instance of the chosen object's class is searched instead of the object
	 * alone.
	 */
	@Argument(isMandatory = true)
	public boolean allInstanceofThisClass = false;

	/**
	 * When true, only entries whose rendered link contains runnable are listed.
	 */
	@Argument(isMandatory = true)
	public boolean runnableOnly = false;

	/**
	 * Passed to getThreadStackLink; entries whose link then contains excluded are skipped.
	 */
	@Argument(isMandatory = false)
	public String excludedAPIs = "";

	/**
	 * Depth limit for the search. With allInstanceofThisClass it is doubled, so the default 3
	 * becomes 6.
	 */
	@Argument(isMandatory = false)
	public int maxNestedObjects = 3;
       
	/**
	 * Links already added to the table. It keeps each thread link to one row across all map
	 * entries, and as a field it lasts as long as this query instance.
	 */
	List<String> knownThreads = new ArrayList<String>();

	@Override
	public IResult execute(IProgressListener listener) throws Exception {


		long startTime = System.currentTimeMillis();
		String[] searchResultTitle = { "Object Name", "Thread Name" };
		SectionSpec results = new SectionSpec("Related Threads");

		// prepare table output
		List<BITableResultData> list = new ArrayList<BITableResultData>();

		// this IDs is of thread objects
		HashMap<Integer, List<Integer>> relatedThreadIDs = new HashMap<Integer, List<Integer>>();

		if (allInstanceofThisClass) {
			String className = MATHelper.getClassName(object);
			// get all object IDs of this class from MAT
			int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);
			for (int i = 0; i < ids.length; i++) {
				try {
					IObject obj = snapshot.getObject(ids[i]);
					if (!MATHelper.isClassObject(obj)) {
						COGNOSBIHelper.getRelatedThread(obj, relatedThreadIDs, 0, listener,
								maxNestedObjects * 2, snapshot);
					}
				} catch (Exception e) {
					// An instance that fails is reported by its ID and skipped.
					System.out.println("Can not resolve " + String.valueOf(ids[i]));
				}
			}

		} else {
			COGNOSBIHelper.getRelatedThread(object, relatedThreadIDs, 0, listener, maxNestedObjects, snapshot);
		}

		for (Map.Entry<Integer, List<Integer>> entry : relatedThreadIDs.entrySet()) {
			try {
				// This local object shadows the IObject argument within the loop and holds the
				// rendered link for the map key. A key whose link contains excluded drops all its
				// values.
				String object = COGNOSBIHelper.getThreadStackLink(snapshot.getObject(entry.getKey()), snapshot, listener, excludedAPIs, true);
				if (object.contains("excluded")) {
					continue;
				}
				for (Integer oid : entry.getValue()) {
					String objectLink = COGNOSBIHelper.getThreadStackLink(snapshot.getObject(oid), snapshot, listener, excludedAPIs, true);
					if (runnableOnly && !objectLink.contains("runnable"))
						continue;
					if (objectLink.contains("excluded")) {
						continue;
					}
					if (knownThreads.contains(objectLink)) {
						continue;
					}
					COGNOSBIHelper.addRow(Arrays.asList(object, objectLink), list);
					knownThreads.add(objectLink);
				}
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage() + "2");
			}
		}

		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime-startTime;

		// Here object is the IObject argument again, since the local string's scope ended with the
		// loop.
		results.add(new QuerySpec("Object location " + MATHelper.getClassName(object) + " (elapsed " + String.valueOf(elapsedTime) + " ms)", new BITableResult(list, snapshot,
				false, searchResultTitle)));

		return results;
	}

}
