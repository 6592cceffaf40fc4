/*
 * Looks up Cognos Content Manager store IDs in a heap snapshot and shows the search path for each
 * one. execute splits the comma-separated storeID argument. For each ID, getCachedObject parses
 * its two 64-bit hex halves with parseHex and scans the CacheStoreId instances for one whose sl1
 * and sl2 fields match. For each match, createEntries follows its entry_ reference, and
 * getSearchPath climbs the parent chain, building one path segment per level from a type name and
 * a resolved name. Both static maps are refilled at the start of execute, before any lookup or
 * path building reads them.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

@Name("StoreID to searchPath")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("convert store id to search path\n\n") 
@CommandName("storeid_to_searchpath")
public class CMConvertStoreIDToSearchPath implements IQuery {

	@Argument
	public ISnapshot snapshot;

	/**
	 * One or more store IDs separated by commas; once trimmed, each must be 'i' followed by 32 hex
	 * digits. When absent, no lookup runs and the not-found section is returned.
	 */
	@Argument(isMandatory = false)
	public String storeID;

	/**
	 * Heap objects already fetched, keyed by object id, so the scan for a second store ID reuses
	 * them instead of calling snapshot.getObject again; static, so every instance shares it.
	 */
	static HashMap<Integer, IObject> cachedIds = new HashMap<Integer, IObject>();
	/**
	 * Maps the numeric type code of an entry to the class name used in its search-path segment.
	 */
	static HashMap<Integer, String> classIDCache = new HashMap<Integer, String>();

	public IResult execute(IProgressListener listener) throws Exception {

		String sectionTitle = "SearchPath";

		classIDCache = COGNOSBIHelper.initClassIDNameCache(this.snapshot);
		// A fresh map per run keeps objects fetched from an earlier snapshot from being returned
		// for this one.
		cachedIds = new HashMap<Integer, IObject>();

		// A null argument gives an empty array, so the loop never runs and found stays false.
		String[] storeIDs = storeID == null ? new String[0] : storeID.split(",");

		boolean found = false;
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		for (int i = 0; i < storeIDs.length; i++) {
			
			// The ID is trimmed for parsing, but the untrimmed text is what shows in the Store ID
			// column; a badly formed ID throws and ends the whole query.
			IObject cacheStoreId = getCachedObject(storeIDs[i].trim());
			if (cacheStoreId != null) {
				found = true;
				createEntries(list, cacheStoreId, storeIDs[i]);
			}
		}

		// One match is enough for the three-column table; with none, a section holding a single
		// reason row is returned instead.
		if (found) {
			return new QuerySpec(sectionTitle, new BITableResult(list, snapshot, new String[] { "Object Address", "Store ID", "Searchpath" }));
		}

		SectionSpec results = new SectionSpec(sectionTitle);
		String[] NofoundTitleTitle = new String[] { "ID", "Description" };
		COGNOSBIHelper.addRow(Arrays.asList("Reason", "No activities found, contact Cognos Support"), list);
		results.add(new QuerySpec("Detail", new BITableResult(list, snapshot, NofoundTitleTitle)));

		return results;
	}

	/**
	 * Adds one row: a link to the referenced entry object labelled with its hex address, the store
	 * ID as given, and the entry's full search path.
	 */
	private void createEntries(List<BITableResultData> list, IObject cacheStoreId, String sid) throws SnapshotException {
		IObject entry = MATHelper.resolveValueIObject(cacheStoreId, "entry_");
		String searchPath = getSearchPath(entry);
		String objectLink = MATHelper.getObjectHtmlLink(entry.getObjectAddress(), MATHelper.toHex(entry.getObjectAddress()));
		COGNOSBIHelper.addRow(Arrays.asList(objectLink, sid, searchPath), list);
	}

	/**
	 * Returns the name held in the value field, or "" for a null object; when value is empty it
	 * builds a name from timestampValue (milliseconds) as an ISO-style time, with uniqueValue
	 * appended.
	 */
	private String resolveName(IObject obj) throws SnapshotException {
		String ret = "";

		if (obj != null) {
			ret = MATHelper.resolveValueString(obj, "value");
			if (ret == null || "".equalsIgnoreCase(ret)) {
				Long timeStamp = MATHelper.resolveValueLong(obj, "timestampValue");
				int uniqueID = MATHelper.resolveValueInt(obj, "uniqueValue");

				DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				format.setLenient(false);
				ret = format.format(new Date(timeStamp.longValue()));

				// A negative uniqueValue counts as absent, so uniqueValue 3 appends ".3" to the
				// time, while -1 leaves the time alone.
				if (uniqueID >= 0)
					ret += "." + String.valueOf(uniqueID);
			}
		}

		return ret;

	}

	/**
	 * Recursive: an objectId of 0 marks the top and yields "", and every other level appends "/"
	 * plus its own segment to its parent's path.
	 */
	private String getSearchPath(IObject entry) throws SnapshotException {
		Integer objectId = MATHelper.resolveValueInt(entry, "objectId");

		if (objectId == 0) {
			return "";
		}

		Integer type = COGNOSBIHelper.resolveValueShort(entry, "type");
		String typeName = classIDCache.get(type);

		String name = resolveName(MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "entry" })));
		IObject head = MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "head" }));
		IObject maxEntry = MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "maxEntry" }));

		boolean headMaxEntrySame = false;
		// head and maxEntry are compared by their string form ignoring case; when they are equal,
		// or the entry name is empty, the name from head replaces it.
		if (head != null && maxEntry != null && head.toString().equalsIgnoreCase(maxEntry.toString()))
			headMaxEntrySame = true;

		if (headMaxEntrySame || name == null || "".equalsIgnoreCase(name)) {
			name = resolveName(MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "head" })));
		}

		// For example, with a parent of type name X and name A, and this entry of type name Y and
		// name B, the result is /X[@name="A"]/Y[@name="B"].
		name = typeName + "[@name=\"" + name + "\"]";

		IObject parentEntry = MATHelper.resolveValueIObject(entry, "parent");
		String parentName = "";
		if (parentEntry != null)
			parentName = getSearchPath(MATHelper.resolveValueIObject(entry, "parent"));

		// The parent's path comes first, so segments run from the top of the chain down to this
		// entry.
		return parentName + "/" + name;
	}

	// Initializing the byte[] table for Hex to binary conversion.
	// Entries that are not hex digits hold 16.
	static final byte[] hex2bin = new byte[103];
	static {
		// matches the keys string for a hex decoding...
		char[] hexKeys = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		// map both upper and lower case digits to their values
		Arrays.fill(hex2bin, (byte) 16);
		// Each digit is stored under its upper-case character and, for A to F, also under its
		// lower-case one, so 'b' and 'B' both give 11; the table ends at index 'f'.
		for (int i = 0; i < hexKeys.length; i++) {

			hex2bin[hexKeys[i]] = (byte) i;
			char tempKey = hexKeys[i];
			if (Character.toLowerCase(tempKey) >= 'a' && Character.toLowerCase(tempKey) <= 'z') {

				hex2bin[Character.toLowerCase(tempKey)] = (byte) i;
			}
		}
	}

	/**
	 * Reads exactly 16 characters from off, shifting four bits per digit, so 16 hex digits fill
	 * all 64 bits; "000000000000001f" gives 31.
	 */
	private long parseHex(char[] buf, int off) {
		long v = 0;
		int limit = off + 16;

		for (int i = off; i < limit; i++) {

			v <<= 4;

			char ch = buf[i];
			// Characters above 'f' are rejected before indexing, because the table ends there;
			// in-range non-digits such as 'G' hit the sentinel 16 below.
			if (ch > 0x66)
				throw new NumberFormatException();

			byte b = hex2bin[ch];
			if (b == 16)
				throw new NumberFormatException();

			v |= b;
		}

		return v;
	}

	/**
	 * Returns the first CacheStoreId instance whose sl1 and sl2 both equal the parsed halves of
	 * the ID, or null when none matches.
	 */
	private IObject getCachedObject(String storeIDInteral) throws Exception, SnapshotException {
		if (storeIDInteral == null)
			throw new IllegalArgumentException();

		char[] buf = storeIDInteral.toCharArray();

		// The ID must be 33 characters: 'i' plus two 16-digit halves.
		if (buf.length != 33 || buf[0] != 'i')
			throw new IllegalArgumentException();

		// Characters 1 to 16 give the value compared with sl1, and characters 17 to 32 the value
		// compared with sl2.
		long lsl1 = parseHex(buf, 1);
		long lsl2 = parseHex(buf, 17);

		Integer key;

		String cachedStoreID = "com.cognos.cm.cache.storeid.CacheStoreId";

		int[] allCacheIDs = COGNOSBIHelper.getObjectIDs(cachedStoreID, snapshot);
		IObject cachedID = null;

		// With no instances of the class, there is nothing to match.
		if (allCacheIDs == null) {
			return null;
		}

		for (int i = 0; i < allCacheIDs.length; i++) {

			key = new Integer(allCacheIDs[i]);
			if (cachedIds.containsKey(key)) {
				cachedID = cachedIds.get(key);
			} else {
				cachedID = snapshot.getObject(allCacheIDs[i]);
				cachedIds.put(key, cachedID);
			}

			// Class objects are skipped, so only instances are compared by their sl1 and sl2
			// fields.
			if (!MATHelper.isClassObject(cachedID)) {
				Long sl1 = MATHelper.resolveValueLong(cachedID, "sl1");
				Long sl2 = MATHelper.resolveValueLong(cachedID, "sl2");
				// Both fields must resolve; the scan stops at the first instance matching both
				// halves, so any later duplicate is never reported.
				if (sl1 != null && sl2 != null)
					if (lsl1 == sl1.longValue() && lsl2 == sl2.longValue()) {
						return cachedID;
					}
			}
		}

		return null;
	}

}
