/*
 * Builds a report section that summarises the authentication caches found in the heap: one summary
 * table, plus object lists of the caches, their keys and their values. execute gets cache ids from
 * getAuthenticationCaches and adds rows per cache for retained heap, maximum entries and timeout.
 * It then calls processTable for three named tables, which fill shared id-to-address maps for keys
 * and values. addObjectList turns each map into an outbound object list with a matching
 * list_objects command. processTable begins and finishes the listener once per table, and execute
 * closes it in its finally block.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.security;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.collect.HashMapIntLong;
import org.eclipse.mat.collect.IteratorLong;
import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.inspections.collectionextract.ExtractedMap;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.util.IProgressListener;

@Name("Authentication Caches Overview")
@Category("IBM Extensions/WebSphere Application Server/Security")
@Help("Provide an overview of Authentication Caches.\n\n")
public class AuthCacheOverview extends BasePlugin {

	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec result = new SectionSpec("Authentication Caches Overview");
		try {
			List<SimpleListItem> list = new ArrayList<SimpleListItem>();

			if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
				list.add(new SimpleListItem("PHD",
						"This is a PHD so analysis will be limited. Please use a core dump instead."));
			}
			// Each map goes from object id to heap address, so an object found more than once is
			// stored once. The addresses later feed the list_objects commands.
			HashMapIntLong caches = new HashMapIntLong();
			HashMapIntLong keys = new HashMapIntLong();
			HashMapIntLong values = new HashMapIntLong();

			int cacheIds[] = getAuthenticationCaches(snapshot);
			for (int cacheId : cacheIds) {
				IObject cache = snapshot.getObject(cacheId);
				caches.put(cacheId, cache.getObjectAddress());
				list.add(new SimpleListItem("Cache (0x" + Long.toHexString(cache.getObjectAddress())
						+ ") Retained Heap", MATHelper.formatNumberWithBytes(cache.getRetainedHeapSize())));

				// There are 3 tables where data could be stored
				int entryLimit = MATHelper.resolveValueIntFallback(cache, "entryLimit", 0) * 3;
				// For example, an entryLimit of 1000 is reported as 3000; a missing field falls
				// back to 0 and reports 0.
				list.add(new SimpleListItem("Cache (0x" + Long.toHexString(cache.getObjectAddress())
						+ ") Maximum Entries", entryLimit + ""));

				// Find cache timeout for this cache
				IObject alarm = MATHelper.resolveValueIObject(cache, "alarm");
				// The timeout row only appears when both the alarm object and its timeout field
				// resolve; the reported value is half the stored one, so 600000 shows as 300000.
				if (alarm != null) {
					Long timeout = MATHelper.resolveValueLong(alarm, "timeout");
					if (timeout != null) {
						list.add(new SimpleListItem("Cache (0x" + Long.toHexString(cache.getObjectAddress())
								+ ") Timeout (ms)", (timeout / 2) + ""));
					}
				}

				// All three tables are visited in this order for every cache; a table that does
				// not resolve still yields an entry row with a count of 0.
				processTable(list, listener, keys, values, cache, "primaryTable");
				processTable(list, listener, keys, values, cache, "secondaryTable");
				processTable(list, listener, keys, values, cache, "tertiaryTable");
				list.add(new SimpleListItem("Cache (0x" + Long.toHexString(cache.getObjectAddress()) + ") Entries",
						keys.size() + ""));
			}
			result.add(new QuerySpec("Summary", SimpleListItem.createListResult(list)));
			addObjectList(result, caches, "Caches");
			addObjectList(result, keys, "Keys");
			addObjectList(result, values, "Values");

			return result;
		} finally {
			listener.done();
		}
	}

	public static int[] getAuthenticationCaches(ISnapshot snapshot) throws SnapshotException {
		ArrayInt ids = new ArrayInt();

		ids.addAll(findObjects(snapshot, "com.ibm.ws.security.auth.AuthCache"));
		ids.addAll(findObjects(snapshot, "com.ibm.ws.security.authentication.internal.cache.Cache"));
		int cacheIds[] = ids.toArray();
		return cacheIds;
	}

	/**
	 * Rows come from the map's ids, while the command string lists the addresses, e.g. " 0x1a
	 * 0x2b" appended to list_objects; an empty map gets its section with no command.
	 */
	private void addObjectList(SectionSpec result, HashMapIntLong list, String name) {
		QuerySpec qs = new QuerySpec(name, new ObjectListResult.Outbound(snapshot, list.getAllKeys()));
		if (list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			IteratorLong iterator = list.values();
			while (iterator.hasNext()) {
				sb.append(" 0x" + Long.toHexString(iterator.next()));
			}
			qs.setCommand("list_objects" + sb);
		}
		result.add(qs);
	}

	/**
	 * Extracts the named field as a map and counts its non-null keys for this table's own row. It
	 * merges keys and values into the shared maps, where duplicates across tables collapse by
	 * object id.
	 */
	private void processTable(List<SimpleListItem> list, IProgressListener listener, HashMapIntLong keys,
			HashMapIntLong values, IObject cache, String tableName) throws SnapshotException {
		int count = 0;

		IObject primaryTable = MATHelper.resolveValueIObject(cache, tableName);
		if (primaryTable != null) {
			ExtractedMap extractedMap = CollectionExtractionUtils.extractMap(primaryTable);
			listener.beginTask("Processing " + tableName, extractedMap.size());
			for (Iterator<Map.Entry<IObject, IObject>> iterator = extractedMap.iterator(); iterator.hasNext();) {
				Map.Entry<IObject, IObject> kv = iterator.next();

				IObject key = kv.getKey();
				if (key != null) {
					keys.put(key.getObjectId(), key.getObjectAddress());
					++count;
				}

				IObject value = kv.getValue();
				// A value that has its own value field is replaced by it, so the Values list shows
				// the wrapped object; otherwise the entry value itself is recorded.
				if (value != null) {
					// For "cache" derivatives, need to get the value field
					IObject subvalue = MATHelper.resolveValueIObject(value, "value");
					if (subvalue != null) {
						value = subvalue;
					}
					values.put(value.getObjectId(), value.getObjectAddress());
				}

				listener.worked(1);
			}
			listener.done();
		}
		list.add(new SimpleListItem(
				"Cache (0x" + Long.toHexString(cache.getObjectAddress()) + ") Entries (" + tableName + ")",
				count + ""));
	}
}
