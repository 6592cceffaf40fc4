/*
 * Builds an Eclipse MAT "Process Information" report section from a heap snapshot: versions,
 * process, environment, hardware, JVM and WLP details, Oracle connection groups, file and socket
 * counts, and package version details. execute runs the builders in a fixed order, each appending
 * its own subsections through COGNOSBIHelper.addToQuerySpec, and then renames the section with the
 * time taken. Most data gathering is delegated to COGNOSBIHelper; this class reads heap objects
 * directly only for Content Manager versions, packages, files and Oracle connections.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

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
import org.eclipse.mat.util.IProgressListener;

@Name("Process Information")
@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@Help("Process Information")
@CommandName("bi_process_info")
public class BISystemProcessInformation implements IQuery {
	@Argument
	public ISnapshot snapshot;
	HashMap<String, Integer> AllThreadsInfo = null;
	List<String> unknownThreadClasses = new ArrayList<String>();

	public IResult execute(IProgressListener listener) throws Exception {
		// The timer spans every builder call, so the elapsed time placed in the section name
		// covers the whole query.
		long startTime = System.currentTimeMillis();
		SectionSpec results = new SectionSpec("Process Information");
		createVersionInformation(listener, results);
		createProcessInformation(listener, results);
		createJVMInformation(listener, results);
		createWLPInformation(listener, results);
	 	resolveDatabaseInformation(listener, results);
		resolveHandlerInformation(listener, results);
		resolveVersionInfo(listener, results);
		resolveWLPThreadingInfo(listener, results);
		long endTime = System.currentTimeMillis();

		long elapsedTime = endTime - startTime;
		// For example, a run of 1234 ms names the section "Process Information (elapsed 1234 ms)".
		results.setName(new StringBuilder("Process Information").append(" (elapsed ").append(String.valueOf(elapsedTime)).append(" ms)").toString());
		return results;
	}

	private void resolveVersionInfo(IProgressListener listener, SectionSpec results) throws Exception {

		// These titles are also the field names read from each Package object, so a column header
		// and the field it shows must stay identical.
		String[] processTitle = new String[] { "pkgName", "implVersion", "implTitle", "implVendor" };
		List<BITableResultData> list = getVersionInfo(snapshot, processTitle, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "Version Detail Information", results, processTitle, list);
	}

	private void resolveWLPThreadingInfo(IProgressListener listener, SectionSpec results) throws Exception {

	}

	private void resolveHandlerInformation(IProgressListener listener, SectionSpec results) throws Exception {
		String[] processTitle = new String[] { "Name", "Description" };
		List<BITableResultData> list = getFileTotal(snapshot, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "Handlers Summary", results, processTitle, list);
	}

	private List<BITableResultData> getVersionInfo(ISnapshot snapshot, String[] processTitle, IProgressListener listener) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();

		// One row is added per Package instance, with one cell per title in processTitle order.
		int[] allPackges = COGNOSBIHelper.getObjectIDs("java.lang.Package", snapshot);
		for (int i = 0; i < allPackges.length; i++) {
			IObject obj = snapshot.getObject(allPackges[i]);
			// Skips the class object of java.lang.Package so that only real package instances give
			// rows.
			if (!MATHelper.isClassObject(obj)) {

				List<String> row = new ArrayList<String>();
				for (String val : processTitle) {
					String value = MATHelper.resolveValueString(obj, val);
					row.add(value);
				}
				COGNOSBIHelper.addRow(row, list);
			}
		}
		return list;

	}

	private List<BITableResultData> getFileTotal(ISnapshot snapshot, IProgressListener listener) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		// Counts java.io.File instances in the heap; a null result leaves out the file row while
		// the socket row is still added.
		int[] fileIO = COGNOSBIHelper.getObjectIDs("java.io.File", snapshot);
		if (fileIO != null) {
			String fileCounter = String.valueOf(fileIO.length);
			// Counts above 50000 are wrapped in a red FONT tag, so 60000 shows in red while 50000
			// shows plain.
			if (fileIO.length > 50000) {
				fileCounter = new StringBuilder("<FONT COLOR=\"#FF0000\">").append(fileCounter).append("</FONT>").toString();
			}
			COGNOSBIHelper.addRow(Arrays.asList(new String[] { "Open File Count", fileCounter }), list);
		}

		int[] sockets = COGNOSBIHelper.getSocketObjects(snapshot);
		COGNOSBIHelper.addRow(Arrays.asList(new String[] { "Used Sockets", String.valueOf(sockets.length) }), list);
		return list;
	}

	private void createProcessInformation(IProgressListener listener, SectionSpec results) throws Exception {
		// The process, environment and hardware subsections share the Name/Description headers and
		// are added in that order.
		String[] processTitle = new String[] { "Name", "Description" };
		List<BITableResultData> list = COGNOSBIHelper.getProcessInformation(snapshot, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "Process Information", results, processTitle, list);
		List<BITableResultData> list1 = COGNOSBIHelper.getEnvironmentInformation(snapshot, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "Environment Information", results, processTitle, list1);
		List<BITableResultData> list2 = COGNOSBIHelper.getHardwareInfo(snapshot, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "Hardware Information", results, processTitle, list2);

	}

	private void createJVMInformation(IProgressListener listener, SectionSpec results) throws Exception {
		String[] processTitle = new String[] { "Name", "Description" };
		List<BITableResultData> list = COGNOSBIHelper.getJVMInformation(snapshot, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "JVM Information", results, processTitle, list);
	}

	private void createWLPInformation(IProgressListener listener, SectionSpec results) throws Exception {
		String[] processTitle = new String[] { "Name", "Value" };
		List<BITableResultData> list = COGNOSBIHelper.getWLPInformation(snapshot, listener);
		COGNOSBIHelper.addToQuerySpec(snapshot, "WLP Information", results, processTitle, list);
	}

	private void createVersionInformation(IProgressListener listener, SectionSpec results) throws Exception {

		String[] processTitle = new String[] { "Name", "Description" };
		List<BITableResultData> list = new ArrayList<BITableResultData>();

		String dispVer = COGNOSBIHelper.getDispatcherVersion(snapshot);
		// The dispatcher row is left out when the version is null or the text "NA" in any letter
		// case.
		if (dispVer != null && !"NA".equalsIgnoreCase(dispVer)) {
			COGNOSBIHelper.addRow(Arrays.asList(new String[] { "Dispatcher Version", dispVer }), list);
		}

		int[] ids = COGNOSBIHelper.getObjectIDs("com.cognos.cm.cmInfo", snapshot);
		if (ids != null) {
			try {
				// Only the first cmInfo instance is read; an exception from either lookup is
				// swallowed, so a Content Manager version row already added stays even if the
				// extended version lookup fails.
				IObject obj = snapshot.getObject(ids[0]);
				String cmVer = MATHelper.resolveValueRefString(obj, Arrays.asList(new String[] { "version", "versionNumber" }), "value");
				if (cmVer != null) {
					COGNOSBIHelper.addRow(Arrays.asList(new String[] { "Content Manager Version", cmVer }), list);
				}
				String cmExtendedVer = MATHelper.resolveValueRefString(obj, Arrays.asList(new String[] { "version", "extendedVersionNumber" }), "value");
				if (cmExtendedVer != null) {
					COGNOSBIHelper.addRow(Arrays.asList(new String[] { "Content Manager Extended Version", cmExtendedVer }), list);
				}
			} catch (Exception ex) {

			}
		}
		COGNOSBIHelper.addToQuerySpec(snapshot, "Version Information", results, processTitle, list);
	}

	/**
	 * Groups Oracle T4CConnection objects that share all seven read fields and adds one subsection
	 * per group; three connections with identical fields give one table titled "Database
	 * connection with 3 instances".
	 */
	private void resolveDatabaseInformation(IProgressListener listener, SectionSpec results) throws Exception {

		int[] ids = COGNOSBIHelper.getObjectIDs("oracle.jdbc.driver.T4CConnection", snapshot);
		HashSet<String> existingDatabase = new HashSet<String>();
		String[] processTitle = new String[] { "Name", "Value" };
		HashMap<String, Integer> instanceCount = new HashMap<String, Integer>();
		HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				HashMap<String, String> databaseInformation = new HashMap<String, String>();
				IObject obj = snapshot.getObject(ids[i]);
				saveValuePair(databaseInformation, obj, "databaseProductVersion");
				saveValuePair(databaseInformation, obj, "database");
				saveValuePair(databaseInformation, obj, "instanceName");
				saveValuePair(databaseInformation, obj, "userName");
				saveValuePair(databaseInformation, obj, "thinVsessionOsuser");
				saveValuePair(databaseInformation, obj, "url");
				saveValuePair(databaseInformation, obj, "sessionTimeZone");
				// The group key is the map's text form; fields that resolved to null are missing
				// from the map, so they play no part in the key and show no row.
				String uniqueString = databaseInformation.toString();
				if (!existingDatabase.contains(uniqueString)) {
					existingDatabase.add(uniqueString);
					instanceCount.put(uniqueString, 1);
					result.put(uniqueString, databaseInformation);
				} else {
					Integer count = instanceCount.get(uniqueString);
					count = count + 1;
					instanceCount.put(uniqueString, count);
				}
			}
		}

		// Entries come from HashMap iteration, so the order of the database subsections is
		// unspecified.
		Iterator it = instanceCount.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			String key = (String) pairs.getKey();
			Integer value = (Integer) pairs.getValue();
			List<BITableResultData> list = new ArrayList<BITableResultData>();
			HashMap<String, String> databaseInformation = result.get(key);
			Iterator dbInfo = databaseInformation.entrySet().iterator();
			while (dbInfo.hasNext()) {
				Map.Entry pvs = (Map.Entry) dbInfo.next();
				COGNOSBIHelper.addRow(Arrays.asList(new String[] { (String) pvs.getKey(), (String) pvs.getValue() }), list);
			}
			COGNOSBIHelper.addToQuerySpec(snapshot, new StringBuilder("Database connection with ").append(value).append(" instances").toString(),
					results, processTitle, list);
		}
	}

	/**
	 * Stores the field only when it resolves to a non-null string, leaving absent fields out of
	 * both the grouping key and the table.
	 */
	private void saveValuePair(HashMap<String, String> databaseInformation, IObject obj, String name) throws SnapshotException {
		String nameValue = MATHelper.resolveValueString(obj, name);
		if (nameValue != null) {
			databaseInformation.put(name, nameValue);
		}
	}

}
