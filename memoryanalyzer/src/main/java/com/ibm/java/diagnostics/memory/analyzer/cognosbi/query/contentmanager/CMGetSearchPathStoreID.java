/*
 * Shows the Content Manager search path for one CacheStoreId object selected in a heap snapshot.
 * execute loads the map from type codes to class names, rejects any object whose class is not
 * CacheStoreId, and passes the object to createEntries. createEntries follows the entry_
 * reference, and getSearchPath walks the parent chain, joining one typeName[@name="..."] segment
 * per level. resolveName supplies the name for each level.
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
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Retrieve storeID from CacheStoreId")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("convert store id to search path\n\n") 
@CommandName("Retrieve storeID from CacheStoreId")
public class CMGetSearchPathStoreID implements IQuery {

	@Argument
	public ISnapshot snapshot;

	/**
	 * The object to convert; execute throws unless its class is CacheStoreId.
	 */
	@Argument(isMandatory = false)
	public IObject object;

	static HashMap<Integer, IObject> cachedIds = new HashMap<Integer, IObject>();
	/**
	 * Read by getSearchPath, so execute must assign it before createEntries runs.
	 */
	static HashMap<Integer, String> classIDCache = new HashMap<Integer, String>();

	public IResult execute(IProgressListener listener) throws Exception {

		String sectionTitle = "SearchPath";

		classIDCache = COGNOSBIHelper.initClassIDNameCache(this.snapshot);

		// The class name is compared ignoring case.
		if (!"com.cognos.cm.cache.storeid.CacheStoreId".equalsIgnoreCase(COGNOSBIHelper.getClassName(object, snapshot)))
			throw new Exception("need to select a cacheStoreId object");

		List<BITableResultData> list = new ArrayList<BITableResultData>();
		createEntries(list, object, "XXX");

		return new QuerySpec(sectionTitle, new BITableResult(list, snapshot, new String[] { "Object Address", "Store ID", "Searchpath" }));

	}

	/**
	 * Adds one row: a link to the referenced entry object labelled with its hex address, the given
	 * store ID text, and the entry's search path.
	 */
	private void createEntries(List<BITableResultData> list, IObject cacheStoreId, String sid) throws SnapshotException {
		IObject entry = MATHelper.resolveValueIObject(cacheStoreId, "entry_");
		String searchPath = getSearchPath(entry);
		String objectLink = MATHelper.getObjectHtmlLink(entry.getObjectAddress(), MATHelper.toHex(entry.getObjectAddress()));
		COGNOSBIHelper.addRow(Arrays.asList(objectLink, sid, searchPath), list);
	}

	/**
	 * Returns "" for a null object, otherwise the value field; when value is empty, the name is
	 * built from timestampValue in milliseconds, formatted as an ISO-style time.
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

				// A negative uniqueValue counts as absent: 7 adds ".7" after the time, while -1
				// adds nothing.
				if (uniqueID >= 0)
					ret += "." + String.valueOf(uniqueID);
			}
		}

		return ret;

	}

	/**
	 * Recursive walk up the parent chain; each level adds "/" plus its own segment after its
	 * parent's path.
	 */
	private String getSearchPath(IObject entry) throws SnapshotException {
		Integer objectId = MATHelper.resolveValueInt(entry, "objectId");

		// A missing or zero objectId ends the recursion with an empty prefix.
		if (objectId == null || objectId == 0) {
			return "";
		}

		Integer type = COGNOSBIHelper.resolveValueShort(entry, "type");
		String typeName = classIDCache.get(type);

		String name = resolveName(MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "entry" })));
		IObject head = MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "head" }));
		IObject maxEntry = MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "maxEntry" }));

		boolean headMaxEntrySame = false;
		// head and maxEntry are compared by string form ignoring case; equal values, or an empty
		// entry name, make head's name the one used.
		if (head != null && maxEntry != null && head.toString().equalsIgnoreCase(maxEntry.toString()))
			headMaxEntrySame = true;

		if (headMaxEntrySame || name == null || "".equalsIgnoreCase(name)) {
			name = resolveName(MATHelper.resolveIObjectRef(entry, Arrays.asList(new String[] { "mlStrings", "head" })));
		}

		// For example, a parent with type name X and name A, and this entry with type name Y and
		// name B, gives /X[@name="A"]/Y[@name="B"].
		name = typeName + "[@name=\"" + name + "\"]";

		IObject parentEntry = MATHelper.resolveValueIObject(entry, "parent");
		String parentName = "";
		if (parentEntry != null)
			parentName = getSearchPath(MATHelper.resolveValueIObject(entry, "parent"));

		// Segments run from the top of the chain down to this entry.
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
		for (int i = 0; i < hexKeys.length; i++) {

			hex2bin[hexKeys[i]] = (byte) i;
			char tempKey = hexKeys[i];
			if (Character.toLowerCase(tempKey) >= 'a' && Character.toLowerCase(tempKey) <= 'z') {

				hex2bin[Character.toLowerCase(tempKey)] = (byte) i;
			}
		}
	}

	private long parseHex(char[] buf, int off) {
		long v = 0;
		int limit = off + 16;

		for (int i = off; i < limit; i++) {

			v <<= 4;

			char ch = buf[i];
			if (ch > 0x66)
				throw new NumberFormatException();

			byte b = hex2bin[ch];
			if (b == 16)
				throw new NumberFormatException();

			v |= b;
		}

		return v;
	}

	private IObject getCachedObject(String storeIDInteral) throws Exception, SnapshotException {
		if (storeIDInteral == null)
			throw new IllegalArgumentException();

		char[] buf = storeIDInteral.toCharArray();

		if (buf.length != 33 || buf[0] != 'i')
			throw new IllegalArgumentException();

		long lsl1 = parseHex(buf, 1);
		long lsl2 = parseHex(buf, 17);

		Integer key;

		String cachedStoreID = "com.cognos.cm.cache.storeid.CacheStoreId";

		int[] allCacheIDs = COGNOSBIHelper.getObjectIDs(cachedStoreID, snapshot);
		IObject cachedID = null;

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

			if (!MATHelper.isClassObject(cachedID)) {
				Long sl1 = MATHelper.resolveValueLong(cachedID, "sl1");
				Long sl2 = MATHelper.resolveValueLong(cachedID, "sl2");
				if (sl1 != null && sl2 != null)
					if (lsl1 == sl1.longValue() && lsl2 == sl2.longValue()) {
						return cachedID;
					}
			}
		}

		return cachedID;
	}

}
