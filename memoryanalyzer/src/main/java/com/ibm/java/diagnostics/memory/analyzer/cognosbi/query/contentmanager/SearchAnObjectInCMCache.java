/*
 * Lists Content Manager cache entries from a heap snapshot whose display name contains a search
 * key, each with its address, its "name(CMID)" label and a reconstructed search path. For each of
 * the three cache entry classes, execute hands the instances to produceSearchResult, which runs
 * getAllRowData twice. The first pass reads each instance's attributes into a row, records the
 * hits through saveNames and collects their ancestor ids through findAllParent. The second pass
 * records those ancestors without listing them. The instance maps and lists hold this state across
 * all classes, and the path walk reads names, types and parents from them by CMID.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper.Type;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.ReturnResult;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Search an object in CMCache")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("SearchAnObjectInCMCache")
@CommandName("SearchAnObjectInCMCache")
public class SearchAnObjectInCMCache implements IQuery {

	@Argument
	public ISnapshot snapshot;

	/**
	 * Optional search key, matched as a substring of each entry's name. A key that contains a
	 * comma makes every entry a hit.
	 */
	@Argument(isMandatory = false)
	public String objectName;

	/**
	 * When true, each search path step is followed by its CMID in parentheses.
	 */
	@Argument(isMandatory = false)
	public boolean includeCMID = true;

	/**
	 * Column positions in a row built by getAllRowData. Slot 0 holds the object itself and slots 1
	 * to 5 follow the order of the attribute paths in searchArea: name, objectId, parent objectId,
	 * type, timestamp.
	 */
	int addressIdentifier = 0;
	int reportNameIdentifier = 1;
	int objectIdentifier = 2;
	int parentIdentifier = 3;
	int objectTypeIdentifier = 4;
	int reportTimerIdentifer = 5;
	/**
	 * Maps a numeric cache entry type to its type name, which becomes the prefix of each search
	 * path step.
	 */
	private HashMap<Integer, String> classIDCache;
	/**
	 * CMID to parent CMID, for hits and ancestors alike; the path walk follows it upward.
	 */
	HashMap<String, String> myParent = new HashMap<String, String>();
	/**
	 * "name(CMID)" labels of direct search hits only, in the order found and accumulated across
	 * all three classes; saveNames also uses it to drop duplicates.
	 */
	List<String> myReportID = new ArrayList<String>();
	HashMap<String, String> myReportNameByID = new HashMap<String, String>();
	HashMap<String, String> myObjectType = new HashMap<String, String>();
	HashMap<String, IObject> myAddress = new HashMap<String, IObject>();
	/**
	 * Snapshot object ids of the hits' ancestors, nearest first; the second getAllRowData pass
	 * reads them.
	 */
	List<Integer> myParents = new ArrayList<Integer>();

	public IResult execute(IProgressListener listener) throws Exception {

		classIDCache = COGNOSBIHelper.initClassIDNameCache(snapshot);

		List<BITableResultData> list = new ArrayList<BITableResultData>();

		HashMap<String, String[]> searchArea = new HashMap<String, String[]>();

		// The split regex drops spaces around commas, so " objectId" becomes "objectId". The five
		// paths give row slots 1 to 5.
		searchArea.put("com.cognos.cm.cache.entry.LinkedCacheEntry",
				"mlStrings.head.value, objectId,parent.objectId,type,mlStrings.head.timestampValue".split("\\s*,\\s*"));
		searchArea.put("com.cognos.cm.cache.entry.UnsortedChildrenCacheEntry",
				"mlStrings.entry.value, objectId,parent.objectId,type,mlStrings.entry.timestampValue".split("\\s*,\\s*"));
		searchArea.put("com.cognos.cm.cache.entry.BaseCacheEntry",
				"mlStrings.entry.value, objectId,parent.objectId,type,mlStrings.entry.timestampValue".split("\\s*,\\s*"));

		// HashMap iteration order is unspecified, so classes are visited in no fixed order. Hits
		// from every class go into the same list.
		for (String className : searchArea.keySet()) {
			int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);

			if (ids != null) {
				produceSearchResult(ids, list, searchArea.get(className));
			}
		}

		List<String> title = new ArrayList<String>();
		title.add("Address");
		title.add("Object Name");
		title.add("Search Path");

		SectionSpec results = new SectionSpec("Objects found in CMCache by search key:" + objectName);
		results.add(new QuerySpec("Search result",
				new BITableResult(list, snapshot, false, title.toArray(new String[title.size()]))));

		return results;
	}

	private void produceSearchResult(int[] ids, List<BITableResultData> list, String[] attrsList)
			throws SnapshotException {
		List<List<Object>> allrows = new ArrayList<List<Object>>();
		// Hits from earlier classes are already in myReportID, so only entries added from this
		// index onward are turned into rows.
		int firstNewHit = this.myReportID.size();

		// First pass: filters by the search key, records hits and collects their ancestor ids into
		// myParents.
		getAllRowData(ids, attrsList, objectName, allrows, snapshot);

		int[] idss = new int[this.myParents.size()];
		for (int i = 0; i < this.myParents.size(); i++) {
			idss[i] = this.myParents.get(i);
		}

		// Second pass over the ancestors with a null key: saveNames stores their names, types,
		// parents and addresses, but they are not added to myReportID.
		getAllRowData(idss, attrsList, null, allrows, snapshot);

		for (int i = firstNewHit; i < this.myReportID.size(); i++) {

			// A comma key lists every new hit. Otherwise the label must still contain the key,
			// which also tests the CMID part of the label.
			if (this.myReportID.get(i).indexOf(objectName) > -1 || objectName.contains(",")) {

				List<String> reportList = new ArrayList<String>();
				List<String> searchPath = new ArrayList<String>();

				String objectID;

				// Takes the text between the last "(" and the final character. For example,
				// "Sales(1234)" gives "1234", which is the key into the CMID maps.
				objectID = this.myReportID.get(i).substring((this.myReportID.get(i).lastIndexOf("(") + 1),
						this.myReportID.get(i).length() - 1);

				reportList.add(MATHelper.getObjectHtmlLink(this.myAddress.get(objectID).getObjectAddress(),
						MATHelper.toHex(this.myAddress.get(objectID).getObjectAddress())));
				reportList.add(this.myReportID.get(i));

				String key = this.myObjectType.get(objectID);
				String typeN = "";
				// An empty type string leaves typeN empty. Otherwise the type is parsed as an
				// integer to look up its name.
				if (!"".equalsIgnoreCase(key))
					typeN = this.classIDCache.get(Integer.valueOf(key));

				String reportLocalName = this.myReportID.get(i).substring(0, this.myReportID.get(i).lastIndexOf("("));

				String reportCMID = "";
				if (includeCMID)
					reportCMID = this.myReportID.get(i).substring(this.myReportID.get(i).lastIndexOf("("));

				// Leaf step, such as report[@name="Sales"](1234). It has no space before the CMID,
				// unlike the ancestor steps below.
				searchPath.add(typeN + "[@name=\"" + reportLocalName + "\"]" + reportCMID);

				String parentID = this.myParent.get(objectID);
				// Walks upward until there is no parent, an entry is its own parent, or the parent
				// was not recorded by the second pass.
				while (true) {
					if ((parentID == null) || (objectID.equalsIgnoreCase(parentID)))
						break;

					if (this.myReportNameByID.get(parentID) == null) {
						break;
					}
					String objectType = this.myObjectType.get(parentID);
					String typeName = "";
					if (!"".equalsIgnoreCase(objectType))
						typeName = this.classIDCache.get(Integer.valueOf(objectType));
					String accountName = MATHelper.resolveValueRefString(this.myAddress.get(parentID),
							Arrays.asList(new String[] { "cachedProperty" }), "value");
					// Account entries are named by their cachedProperty value when it is
					// non-empty. Other entries use the recorded name.
					if (("account".equalsIgnoreCase(typeName)) && (accountName != null)
							&& (!"".equalsIgnoreCase(accountName))) {
						reportCMID = "";
						if (includeCMID)
							reportCMID = " (" + parentID + ")";
						searchPath.add(typeName + "[@name=\"" + accountName + "\"]" + reportCMID);
					} else {
						reportCMID = "";
						if (includeCMID)
							reportCMID = " (" + parentID + ")";
						searchPath.add(
								typeName + "[@name=\"" + this.myReportNameByID.get(parentID) + "\"]" + reportCMID);
					}

					// Advancing objectID keeps the self-parent check comparing each parent with
					// its child.
					objectID = parentID;
					parentID = this.myParent.get(parentID);
				}

				String reportSearchPath = "";
				// Steps were collected leaf first, so reversing them puts the root first, with a
				// "/" after every step. For example, [report R (5), folder F (1)] becomes
				// folder[@name="F"] (1)/report[@name="R"](5)/.
				for (int j = searchPath.size() - 1; j >= 0; j--) {
					reportSearchPath += searchPath.get(j);
					reportSearchPath += "/";
				}

				reportList.add(reportSearchPath);

				COGNOSBIHelper.addRow(reportList, list);
			}
		}
	}

	/**
	 * Builds one row per non-class instance. Rows that match searchKey are recorded as hits and
	 * their parents are collected. With a null key, every row is only recorded.
	 */
	public void getAllRowData(int[] ids, String[] attrsList, String searchKey, List<List<Object>> allrows,
			ISnapshot snapshot) throws SnapshotException {

		// Parsed attribute paths, shared by all objects in this call. A type detected on one
		// object is reused for the later ones.
		HashMap<String, ReturnResult> cachedAttrs = new HashMap<String, ReturnResult>();

		for (int i = 0; i < ids.length; i++) {

			List<Object> row = new ArrayList<Object>();

			boolean first = true;

			IObject obj = snapshot.getObject(ids[i]);

			// if an object is class, not instance, skip it
			if (MATHelper.isClassObject(obj))
				continue;

			for (String attrs : attrsList) {

				if ("".equalsIgnoreCase(attrs))
					continue;

				// The object goes into slot 0 only once, ahead of the first non-empty path.
				if (first) {
					first = false;
					row.add(obj);
				}

				String value = null;
				ReturnResult nestedAttrs;

				nestedAttrs = COGNOSBIHelper.getNestedAttrs(attrs, cachedAttrs);

				// Timestamps are always read as long values; a failed read yields an empty value.
				if ("timestampValue".equalsIgnoreCase(nestedAttrs.getAttr())) {
					nestedAttrs.setType(Type.LONG);
				}

				if (nestedAttrs.getType() != Type.NULL) {
					if (Type.LONG == nestedAttrs.getType()) {
						try {
							long v = MATHelper.resolveValueRefLong(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							value = String.valueOf(v);
						} catch (Exception e) {
							if ("timestampValue".equalsIgnoreCase(nestedAttrs.getAttr())) {
								value = "";
							}
						}
					} else if (Type.STRING == nestedAttrs.getType()) {
						try {
							value = MATHelper.resolveValueRefString(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
						} catch (Exception e) {

						}
					} else if (Type.INT == nestedAttrs.getType()) {
						try {
							int v = MATHelper.resolveValueRefInt(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							value = String.valueOf(v);
						} catch (Exception e) {
						}
					} else if (Type.BOOL == nestedAttrs.getType()) {
						try {
							boolean v = MATHelper.resolveValueRefBool(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							value = String.valueOf(v);
						} catch (Exception e) {
						}
					} else if (Type.BYTE == nestedAttrs.getType()) {
						try {
							byte[] v = MATHelper.resolveValueRefBytes(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							value = new String(v);
						} catch (Exception e) {
						}
					} else if (Type.SHORT == nestedAttrs.getType()) {
						try {
							int v = MATHelper.resolveValueRefShort(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr()).shortValue();
							value = String.valueOf(v);
						} catch (Exception e) {
						}
					}

					// A failed or missing read still adds "", so the column positions stay
					// aligned.
					if (value != null) {
						row.add(value);
					} else {
						row.add("");
					}
				} else {

					// try long first
					try {
						long v = MATHelper.resolveValueRefLong(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
						value = String.valueOf(v);
						// fix the type only on a non-zero value
						if (v != 0)
							nestedAttrs.setType(Type.LONG);
					} catch (Exception e) {
					}

					// try string if still not decided
					if (nestedAttrs.getType() == Type.NULL) {
						try {
							value = MATHelper.resolveValueRefString(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							// fix the type only on a non-empty value
							if ((value != null) && (!value.isEmpty()))
								nestedAttrs.setType(Type.STRING);
						} catch (Exception e) {
						}
					}

					// try int if still not decided
					if (nestedAttrs.getType() == Type.NULL) {
						try {
							int v = MATHelper.resolveValueRefInt(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							// fix the type only on a non-zero value
							if (v != 0) {
								value = String.valueOf(v);
								nestedAttrs.setType(Type.INT);
							}
						} catch (Exception e) {
						}
					}

					// try bool if still not decided
					if (nestedAttrs.getType() == Type.NULL) {
						try {
							boolean v = MATHelper.resolveValueRefBool(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							value = String.valueOf(v);
							if (value != null) {
								nestedAttrs.setType(Type.BOOL);
							}
						} catch (Exception e) {
						}
					}

					// try bytes if still not decided
					if (nestedAttrs.getType() == Type.NULL) {
						try {
							byte[] v = MATHelper.resolveValueRefBytes(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr());
							if (v != null) {
								value = new String(v);
								if (value != null) {
									nestedAttrs.setType(Type.BYTE);
								}
							}
						} catch (Exception e) {
						}
					}

					// try short if still not decided
					if (nestedAttrs.getType() == Type.NULL) {
						try {
							int v = MATHelper.resolveValueRefShort(obj, nestedAttrs.getAttrs(), nestedAttrs.getAttr())
									.shortValue();
							// fix the type only on a non-zero value
							if (v != 0) {
								value = String.valueOf(v);
								if (value != null) {
									nestedAttrs.setType(Type.SHORT);
								}
							}
						} catch (Exception e) {
						}
					}

					if (value != null) {
						row.add(value);
					} else {
						row.add("");
					}
				}

			}

			// An entry with no name falls back to its timestamp, formatted in the snapshot's local
			// time zone. A timestamp that is empty or not a number leaves the name empty.
			String searchReportName = (String) row.get(this.reportNameIdentifier);
			if ("".equalsIgnoreCase(searchReportName)) {
				try {
					Long s = Long.valueOf((String) row.get(this.reportTimerIdentifer));
					searchReportName = COGNOSBIHelper.getTimeStringWithLocalTimeZone(s, snapshot);
				} catch (NumberFormatException e) {
				}
			}

			List<Integer> allParents = new ArrayList<Integer>();
			// A comma key matches every row. A plain key must occur in the name. A null key
			// matches nothing here and only records the entry.
			if (((searchKey != null) && (!searchKey.contains(",")) && (searchReportName.contains(searchKey)))
					|| (((searchKey != null) && (searchKey.contains(","))))) {
				
				saveNames(obj, row, searchReportName, searchKey);
				findAllParent(obj, allParents);
				this.myParents.addAll(allParents);
				allrows.add(row);
			} else {
				if (searchKey == null) {
					saveNames(obj, row, searchReportName, searchKey);
				}
			}
		}
	}

	/**
	 * Stores the row's CMID, parent, type, name and object by CMID. A label already in myReportID
	 * is skipped, and only non-null keys add the label to the hit list.
	 */
	private void saveNames(IObject obj, List<Object> row, String searchReportName, String searchKey) {
		String objectId = (String) row.get(this.objectIdentifier);
		String parentID = (String) row.get(this.parentIdentifier);
		String objectType = (String) row.get(this.objectTypeIdentifier);
		String uniqueReportName = searchReportName + "(" + objectId + ")";

		if (this.myReportID.contains(uniqueReportName)) {
			return;
		}

		// only direct search hits are listed; parents are just remembered for the path
		if (searchKey != null)
			this.myReportID.add(uniqueReportName);
		this.myObjectType.put(objectId, objectType);
		this.myReportNameByID.put(objectId, searchReportName);
		this.myParent.put(objectId, parentID);
		this.myAddress.put(objectId, obj);
	}

	/**
	 * Follows the "parent" reference recursively, adding each ancestor's snapshot id nearest
	 * first. It stops at a missing parent, a class object or an InvalidCacheEntry, and these
	 * stopping entries are not added.
	 */
	private void findAllParent(IObject obj, List<Integer> allParents) throws SnapshotException {
		IObject parent = MATHelper.resolveIObject(obj, "parent");

		if ((parent != null)
				&& (MATHelper.isClassObject(parent) || (("com.cognos.cm.cache.entry.InvalidCacheEntry")
						.equalsIgnoreCase(MATHelper.getClassName(parent))))) {
			return;
		}

		if (parent != null) {
			allParents.add(parent.getObjectId());
			findAllParent(parent, allParents);
		}
	}

}
