/*
 * Adds a query that lists Content Manager search path objects, shows whether their locks were
 * obtained, and links each one to its thread. execute first records the dump's creation time and
 * rebuilds the owner search with the injected snapshot. It then walks every instance, filtering by
 * lock status and by thread state according to the two boolean arguments. For each kept object it
 * subtracts the thread's start time from the dump time and adds a row; the rows become one table,
 * or a text notice when none survive.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Locked Path")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@CommandName("cm_Locked_Path")
@Help("Cognos Content Manager Locked Path")
public class CMStoreXPath implements IQuery {

	@Argument
	public ISnapshot snapshot;

	@Argument
	public boolean lockedOnly = true;

	@Argument
	public boolean runnableOnly = true;

	List<Integer> objSearched = new ArrayList<>();
	/**
	 * Passed to every getThreadStartTime call, so whatever that helper records in it carries over
	 * between the rows of one run.
	 */
	private List<String> unknownThreadClasses = new ArrayList<>();
	/**
	 * Built while the field initialisers run, before the injected snapshot argument is set, and
	 * rebuilt in execute once the snapshot is available.
	 */
	private SearchOwnerObject search = new SearchOwnerObject(snapshot);
	/**
	 * Dump creation time, set at the start of execute; elapsed times are measured back from it.
	 */
	private long baselineTimeStamp = 0;

	public IResult execute(IProgressListener listener) throws Exception {
		baselineTimeStamp = COGNOSBIHelper.getDumpCreateTime(snapshot);
		search = new SearchOwnerObject(snapshot);
		String className = "com.cognos.cm.store.path.CMStoreXPath";

		List<BITableResultData> list = new ArrayList<>();
		SectionSpec results = new SectionSpec("Content Manager Locked Path");
		int[] xPathIDs = COGNOSBIHelper.getObjectIDs(className, snapshot);
		if(xPathIDs == null) {
			results.add(new QuerySpec("Detail",
					new TextResult("No instance of " + className + " is found")));
			return results;
		}

		for(int i = 0; i < xPathIDs.length; i ++){
			IObject obj = snapshot.getObject(xPathIDs[i]);
			// Class objects for the type are skipped, so only instances become rows.
			if (MATHelper.isClassObject(obj)) {
				continue;
			}
			String originalPath = MATHelper.resolveValueRefString(obj, Arrays.asList("originalSearchPath_"), "value");
			Boolean locked = MATHelper.resolveValueBool(obj, "locksHaveBeenObtained_");
			String objectLink = MATHelper.getObjectHtmlLink(obj.getObjectAddress(), MATHelper.toHex(obj.getObjectAddress()));

			if(!lockedOnly || locked){
				IObject threadObject = COGNOSBIHelper.getThreadObject(xPathIDs[i], snapshot);
				String threadLink = "NA";
				if(threadObject!=null && !MATHelper.isClassObject(threadObject)){
					try {
						threadLink = COGNOSBIHelper.getThreadStackLink(threadObject, snapshot, listener);
					} catch (Exception e) {
						// If the stack link cannot be built, the whole object is dropped rather
						// than shown with NA.
						continue;
					}
				}
				// When runnableOnly is set, a row survives only if the link text mentions runnable
				// or the Thread class name; an object with no thread keeps NA and is therefore
				// dropped.
				if(!runnableOnly || (threadLink.contains("runnable") || threadLink.contains(Thread.class.getTypeName()))){
					long startTime = threadObject == null ? 0 : BIRuleLibrary.getThreadStartTime(snapshot, threadObject.getObjectId(),
							search, unknownThreadClasses, listener);
					long elapsedTime = 0;
					// A start time of zero, which covers the no-thread case, leaves elapsed at 0;
					// for example a baseline of 10000 and a start of 4000 give 6000.
					if(startTime > 0){
						elapsedTime = baselineTimeStamp - startTime;
					}
					COGNOSBIHelper.addRow(Arrays.asList(objectLink,
							new String(originalPath),
							String.valueOf(locked),
							String.valueOf(elapsedTime),
							threadLink), list);
				}
			}
		}

		// The same no-instance text is shown when instances exist but every one of them was
		// filtered out.
		if(list.size() > 0) {
			String[] title = {"objectLink", "Original path", "lock status", "Elapsed Time", "Thread name"};
			results.add(new QuerySpec("Detail",
					new BITableResult(list, snapshot, false, title)));
		}else{
			results.add(new QuerySpec("Detail",
					new TextResult("No instance of " + className + " is found")));
		}
		return results;
	}

}
