package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xerces;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;

/**
 * The node tables of a Xerces deferred document (org.apache.xerces.dom.DeferredDocumentImpl),
 * read once from the heap and kept per document: the chunked int tables (fNodeType,
 * fNodeParent, fNodeLastChild, fNodePrevSib, fNodeExtra) and the string pools (fNodeName,
 * fNodeValue), each flattened to one array indexed by node index.
 */
public class DeferredDocumentImplNodeCacheRef {

	/**
	 * Entries are never removed, so every document read stays in memory for the life of the class.
	 */
	private static final Map<String, DeferredDocumentImplNodeCacheRef> cache = new HashMap<String, DeferredDocumentImplNodeCacheRef>();

	int nodeCount;
	int[] nodeType;
	int[] nodeParent;
	int[] nodeLastChild;
	int[] nodePrevSib;
	int[] nodeExtra;
	String[] nodeName;
	String[] nodeValue;

	private static String key(IObject doc) {
		return doc.getSnapshot().toString() + "-" + doc.getObjectAddress();
	}

	/**
	 * Reads the string pools and node tables of the document, unless they were read before.
	 */
	public static synchronized DeferredDocumentImplNodeCacheRef processStringPools(IObject doc) throws SnapshotException {
		String key = key(doc);
		DeferredDocumentImplNodeCacheRef ref = cache.get(key);
		if (ref == null) {
			ref = new DeferredDocumentImplNodeCacheRef();
			Integer count = MATHelper.resolveValueInt(doc, "fNodeCount");
			// A missing fNodeCount gives zero-length tables.
			ref.nodeCount = count == null ? 0 : count;
			ref.nodeType = readInts(doc, "fNodeType", ref.nodeCount);
			ref.nodeParent = readInts(doc, "fNodeParent", ref.nodeCount);
			ref.nodeLastChild = readInts(doc, "fNodeLastChild", ref.nodeCount);
			ref.nodePrevSib = readInts(doc, "fNodePrevSib", ref.nodeCount);
			ref.nodeExtra = readInts(doc, "fNodeExtra", ref.nodeCount);
			ref.nodeName = readStrings(doc, "fNodeName", ref.nodeCount);
			ref.nodeValue = readStrings(doc, "fNodeValue", ref.nodeCount);
			cache.put(key, ref);
		}
		return ref;
	}

	/** The chunk size is the length of a chunk less its last slot, which Xerces keeps for counting. */
	private static int chunkSize(int chunkLength) {
		// For example, a chunk of 257 slots holds 256 nodes because 256 is a power of two. A
		// length of 256 is used whole because 255 is not.
		return Integer.bitCount(chunkLength - 1) == 1 ? chunkLength - 1 : chunkLength;
	}

	private static int[] readInts(IObject doc, String field, int count) throws SnapshotException {
		int[] ret = new int[count];
		// Slots that no chunk covers stay -1.
		java.util.Arrays.fill(ret, -1);
		Object chunks = doc.resolveValue(field);
		if (!(chunks instanceof IObjectArray)) {
			return ret;
		}
		ISnapshot snapshot = doc.getSnapshot();
		long[] addrs = ((IObjectArray) chunks).getReferenceArray();
		int base = 0;
		for (long addr : addrs) {
			// A null chunk ends the read, so any chunks after it are ignored.
			if (addr == 0 || base >= count) {
				break;
			}
			IObject chunk = snapshot.getObject(snapshot.mapAddressToId(addr));
			int[] values = (int[]) ((IPrimitiveArray) chunk).getValueArray();
			int size = chunkSize(values.length);
			for (int i = 0; i < size && base + i < count; i++) {
				ret[base + i] = values[i];
			}
			// base advances by each chunk's size. With full 256-node chunks, node 300 is read from
			// chunk 1, slot 44.
			base += size;
		}
		return ret;
	}

	private static String[] readStrings(IObject doc, String field, int count) throws SnapshotException {
		// Unlike the int tables, slots that are uncovered or hold a null reference stay null.
		String[] ret = new String[count];
		Object chunks = doc.resolveValue(field);
		if (!(chunks instanceof IObjectArray)) {
			return ret;
		}
		ISnapshot snapshot = doc.getSnapshot();
		long[] addrs = ((IObjectArray) chunks).getReferenceArray();
		int base = 0;
		for (long addr : addrs) {
			if (addr == 0 || base >= count) {
				break;
			}
			IObjectArray chunk = (IObjectArray) snapshot.getObject(snapshot.mapAddressToId(addr));
			long[] strings = chunk.getReferenceArray();
			int size = chunkSize(strings.length);
			for (int i = 0; i < size && base + i < count; i++) {
				if (strings[i] != 0) {
					IObject s = snapshot.getObject(snapshot.mapAddressToId(strings[i]));
					// Pool entries that are not Strings read as null.
					ret[base + i] = MATHelper.isString(s) ? MATHelper.getStringObjectValue(s, false) : null;
				}
			}
			base += size;
		}
		return ret;
	}
}
