/*
 * Runs the heap dump's leak-suspect analysis and rewrites each suspect row as a nested map, which
 * Jackson then pretty-prints as one JSON text result. execute calls runSuspects and then
 * getSuspectsJSON, which reads fixed column positions from the result table. For each suspect it
 * also walks the shortest path to a GC root and records that path as a chain of nested "ChildNode"
 * maps. The nested SuspectCollection keeps the first object seen whose class descends from a known
 * collection base class, so the first match fixes the collection reported. searchUUIDs reads a
 * number for that collection out of the static fields of a WeakSet class, if the dump has one.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.inspections.collectionextract.AbstractExtractedCollection;
import org.eclipse.mat.inspections.collectionextract.CollectionExtractionUtils;
import org.eclipse.mat.query.Bytes;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.IResultTable;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.IPathsFromGCRootsComputer;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

@Name("Leak suspects JSON")
@Category("IBM Extensions/Utilities")
@Help("Print leak suspects in JSON format\n\n")
public class LeakSuspectsJSON implements IQuery {

	private final static Boolean DEFAULT_DEBUG_ENABLED = Boolean.valueOf(false);

	/**
	 * Debug output is off unless the system property named after this class's canonical name plus
	 * ".DEBUG" is set to "true"; it only gates the console prints in searchUUIDs.
	 */
	private final static boolean DEBUG = Boolean.parseBoolean(System.getProperty(LeakSuspectsJSON.class.getCanonicalName() + ".DEBUG",
			DEFAULT_DEBUG_ENABLED.toString()));

	@Argument
	public ISnapshot snapshot;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		// The top-level JSON holds two keys: "SuspectsCount" (the row count) and "Suspects" (one
		// map per row, in row order).
		Map<String, Object> jsonObject = new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();

		IResultTable leakQueryResults = runSuspects(snapshot, listener);
		int suspectsCount = leakQueryResults.getRowCount();
		jsonObject.put("SuspectsCount", suspectsCount);

		List<Map<String, Object>> suspects = getSuspectsJSON(snapshot, leakQueryResults);
		jsonObject.put("Suspects", suspects);

		return new TextResult(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(jsonObject));

	}

	/**
	 * Runs the registered "find_leaks" query, reporting suspects that retain at least 10 percent
	 * of the heap and exploring at most 10000 paths; the caller relies on the returned table's
	 * column order.
	 */
	public static IResultTable runSuspects(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
		int threshold_percent = 10;
		int max_paths = 10000;

		IResultTable leakQueryResults = (IResultTable) SnapshotQuery.lookup("find_leaks", snapshot)
				.setArgument("threshold_percent", threshold_percent).setArgument("max_paths", max_paths).execute(listener);
		return leakQueryResults;

	}

	public static List<Map<String, Object>> getSuspectsJSON(ISnapshot snapshot, IResultTable leakQueryResults) throws SnapshotException {

		List<Map<String, Object>> suspects = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < leakQueryResults.getRowCount(); i++) {
			// The map is added to the list before it is filled, so a SnapshotException thrown
			// partway through the row leaves a partly filled entry in the list.
			Map<String, Object> suspect = new HashMap<String, Object>();
			suspects.add(suspect);
			Object row = leakQueryResults.getRow(i);

			int objectId = leakQueryResults.getContext(row).getObjectId();
			IObject suspectObject = snapshot.getObject(objectId);

			SuspectCollection suspectCollection = new SuspectCollection();
			// The suspect itself is tried first, so if it is a collection it wins over the
			// accumulation point and over anything on the path.
			suspectCollection.checkForSuspectCollection(suspectObject);

			suspect.put("Address", new StringBuilder("0x").append(Long.toHexString(suspectObject.getObjectAddress())).toString());

			suspect.put("TechnicalName", leakQueryResults.getColumnValue(row, 0));
			suspect.put("NumberOfObjects", leakQueryResults.getColumnValue(row, 1));
			// Column 2 holds a Bytes wrapper, so only its raw long is stored; columns 3 and 6 go
			// in as the table returns them.
			suspect.put("RetainedHeap", ((Bytes) leakQueryResults.getColumnValue(row, 2)).getValue());
			suspect.put("RetainedHeapPercent", leakQueryResults.getColumnValue(row, 3));

			final String accumulationPointTechnicalName = (String) leakQueryResults.getColumnValue(row, 4);
			String accumulationPointAddress = null;
			String topDominatorTechnicalName = null;
			// "<not found>" marks a suspect without an accumulation point; then the two
			// accumulation-point heap columns are left out of the map as well.
			if ("<not found>".equals(accumulationPointTechnicalName)) {
				topDominatorTechnicalName = null;
			} else {
				topDominatorTechnicalName = accumulationPointTechnicalName;
				int atIndex = topDominatorTechnicalName.indexOf('@');
				if (atIndex != -1) {
					// A technical name such as "java.util.HashMap @ 0x7f00a0 ..." has '@' followed
					// by " 0x", so skipping four characters starts at "7f00a0" and the next space
					// cuts off the rest.
					accumulationPointAddress = topDominatorTechnicalName.substring(atIndex + 4);
					atIndex = accumulationPointAddress.indexOf(' ');
					if (atIndex != -1) {
						accumulationPointAddress = accumulationPointAddress.substring(0, atIndex);
					}

					// From here on suspectObject is the accumulation point, so the GC-root path
					// and "ShortestPathToGCRoot.SuspectAddress" describe it rather than the
					// suspect row's object.
					suspectObject = snapshot.getObject(snapshot.mapAddressToId(Long.parseLong(accumulationPointAddress, 16)));
					suspectCollection.checkForSuspectCollection(suspectObject);
				}
			}

			suspect.put("AccumulationPointTechnicalName", topDominatorTechnicalName);

			if (topDominatorTechnicalName != null) {
				suspect.put("AccumulationPointRetainedHeap", ((Bytes) leakQueryResults.getColumnValue(row, 5)).getValue());
				suspect.put("AccumulationPointRetainedHeapPercent", leakQueryResults.getColumnValue(row, 6));

			}
			// Passing null excludes no reference fields, and only the first (shortest) path is
			// read.
			IPathsFromGCRootsComputer pathsFromGCRoots = snapshot.getPathsFromGCRoots(suspectObject.getObjectId(), null);

			int[] shortestPath = pathsFromGCRoots.getNextShortestPath();

			Map<String, Object> shortestPathToGCRoot = new HashMap<String, Object>();
			suspect.put("ShortestPathToGCRoot", shortestPathToGCRoot);
			shortestPathToGCRoot.put("SuspectAddress", new StringBuilder("0x").append(Long.toHexString(suspectObject.getObjectAddress())).toString());

			boolean captureSuspectIncomingReference = false;
			// Each path element becomes a map nested under the previous one's "ChildNode", so the
			// JSON mirrors the array order as a chain. The element right after the first
			// collection found (or after the already chosen collection) is stored as that
			// collection's incoming reference. checkForSuspectCollection can still choose a
			// collection here when neither the suspect nor the accumulation point was one.
			for (int treeObjectId : shortestPath) {
				Map<String, Object> treeObject = new HashMap<String, Object>();
				IObject obj = snapshot.getObject(treeObjectId);

				if (captureSuspectIncomingReference) {
					captureSuspectIncomingReference = false; // already reached
																// one pass.
					suspect.put("SuspectCollectionIncomingReferenceTechnicalName", obj.getTechnicalName());
				} else if (suspectCollection.checkForSuspectCollection(obj) || suspectCollection.isSuspect(obj)) {
					captureSuspectIncomingReference = true;
				}

				treeObject.put("TechnicalName", obj.getTechnicalName());
				treeObject.put("Address", new StringBuilder("0x").append(Long.toHexString(obj.getObjectAddress())).toString());

				shortestPathToGCRoot.put("ChildNode", treeObject);
				shortestPathToGCRoot = treeObject;

			}

			suspect.put("SuspectCollectionClass", suspectCollection.getName());
			suspect.put("SuspectCollectionTechnicalName", suspectCollection.getObjectTechnicalName());

			long suspectCollectionRetainedHeap = suspectCollection.getObjectRetainedHeap();
			if (suspectCollectionRetainedHeap != -1) {
				suspect.put("SuspectCollectionRetainedHeap", suspectCollectionRetainedHeap);
				// Stored as a fraction of used heap, not times 100: 50 MB retained of 200 MB used
				// gives 0.25.
				suspect.put("SuspectCollectionRetainedHeapPercent", suspectCollectionRetainedHeap / (double) snapshot.getSnapshotInfo().getUsedHeapSize());
			}
			// With no collection found, the address is -1, which prints as "0xffffffffffffffff".
			suspect.put("SuspectCollectionAddress", new StringBuilder("0x").append(Long.toHexString(suspectCollection.getObjectAddress())).toString());

			// If getSize throws, the size is recorded as -2 with the error message and no UUID is
			// stored. If searchUUIDs throws instead, the size already put is overwritten by -2.
			try {
				suspect.put("SuspectCollectionSize", suspectCollection.getSize());
				int uuid = searchUUIDs(snapshot, suspectCollection.getObjectId());
				suspect.put("SuspectCollectionUUID", uuid);

			} catch (SnapshotException se) {
				suspect.put("SuspectCollectionSize", -2);
				suspect.put("SuspectCollectionSizeError", se.getLocalizedMessage());
			}
		}

		return suspects;
	}

	/**
	 * Returns -1 when the WeakSet class is missing, when no key refers to findObjectId, or when
	 * the matching value slot is empty; the first matching key ends the search either way.
	 */
	public static int searchUUIDs(ISnapshot snapshot, int findObjectId) throws SnapshotException {
		IObjectArray keys = null;
		IObjectArray values = null;

		// First find the com.ibm.ws.lumberjack.instrumentation.WeakSet class
		Collection<IClass> uuidHolders = snapshot.getClassesByName("com.ibm.ws.lumberjack.instrumentation.WeakSet", false);
		if (uuidHolders != null && uuidHolders.size() > 0) {
			// Only the first class loaded under that name is examined.
			IClass uuidHolder = uuidHolders.iterator().next();

			// A class's outbound referents include its static field values; the ArrayLists among
			// them are the candidates.
			int[] outboundReferentIds = snapshot.getOutboundReferentIds(uuidHolder.getObjectId());
			for (int outboundRefId : outboundReferentIds) {
				if (!snapshot.isClass(outboundRefId)) {
					IObject outboundRefObj = snapshot.getObject(outboundRefId);
					if (outboundRefObj != null) {
						String clazzName = outboundRefObj.getDisplayName();
						if (clazzName.contains("java.util.ArrayList")) {
							int[] outboundReferentIds1 = snapshot.getOutboundReferentIds(outboundRefId);
							for (int arrayListOutboundRefId : outboundReferentIds1) {
								if (snapshot.isArray(arrayListOutboundRefId)) {
									IObjectArray array = (IObjectArray) snapshot.getObject(arrayListOutboundRefId);
									int[] outboundReferentIds2 = snapshot.getOutboundReferentIds(arrayListOutboundRefId);
									// The first non-class referent of the backing array decides
									// its role: a WeakReference marks the keys array, a Boolean
									// marks the values array, and anything else leaves the array
									// unused. Each branch stops the inner scan after that one
									// element.
									inner: for (int arrayListObjArrayOutboundRefId : outboundReferentIds2) {
										if (!snapshot.isClass(arrayListObjArrayOutboundRefId)) {

											String arrayRefClazzName = snapshot.getObject(arrayListObjArrayOutboundRefId).getDisplayName();
											if (arrayRefClazzName.contains("java.lang.ref.WeakReference")) {
												keys = array;
												break inner;
											} else if (arrayRefClazzName.contains("java.lang.Boolean")) {
												values = array;
											}
											break inner;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// keys and values are matched by index, so values[i] belongs to the WeakReference in
		// keys[i].
		if (keys != null && values != null) {
			long[] keyAddresses = keys.getReferenceArray();
			long[] valueAddresses = values.getReferenceArray();

			if (keyAddresses != null && keyAddresses.length > 0) {

				for (int index = 0; index < keyAddresses.length; index++) {
					long keyAddress = keyAddresses[index];

					// Address 0 is a null slot in the backing array and is skipped.
					if (keyAddress != 0) {
						int searchIndex = -1;
						// The WeakReference's outbound referents include the object it refers to,
						// which is compared against findObjectId.
						int[] outboundReferentIds = snapshot.getOutboundReferentIds(snapshot.mapAddressToId(keyAddress));
						for (int keyReferenceId : outboundReferentIds) {
							if (!snapshot.isClass(keyReferenceId)) {
								IObject key = snapshot.getObject(keyReferenceId);
								if (key.getObjectId() == findObjectId) {
									if (DEBUG) System.out.println(new StringBuilder("[").append(index).append("] Found Key @ 0x")
											.append(Long.toHexString(key.getObjectAddress())).append(" = ").append(key.getDisplayName()).toString());
									searchIndex = index;
								}
							}
						}

						if (searchIndex != -1) {
							long valueAddress = valueAddresses[searchIndex];
							if (valueAddress != 0) {
								IObjectArray value = (IObjectArray) snapshot.getObject(snapshot.mapAddressToId(valueAddress));
								if (value != null) {
									long[] uuidBitAddressess = value.getReferenceArray();
									// Only the leading run of non-null entries counts as bits; the
									// first null slot ends it, so ArrayList spare capacity is
									// ignored.
									int uuidBits = uuidBitAddressess.length;

									int numberOfBits = 0;
									for (int bitIndex = 0; bitIndex < uuidBits; bitIndex++) {

										if (uuidBitAddressess[bitIndex] == 0) {
											break;
										} else {
											numberOfBits++;
										}
									}

									int uuid = 0;
									int offset = 0;

									// The last entry is the lowest bit and each entry counts as
									// set when its own array has length 1. Entry lengths [1, 0, 1]
									// give 1 (offset 0) + 0 + 4 (offset 2) = 5.
									for (int bitIndex = (numberOfBits - 1); bitIndex >= 0; bitIndex--) {
										boolean isBitSet = false;
										long bitAddress = uuidBitAddressess[bitIndex];

										IObjectArray flagArray = (IObjectArray) snapshot.getObject(snapshot.mapAddressToId(bitAddress));

										if (flagArray.getLength() == 1) {
											isBitSet = true;
										}

										if (isBitSet) {
											// Math.pow returns a double, and += converts the sum
											// back to int.
											uuid += Math.pow(2, offset);
										}

										offset++;
									}

									if (DEBUG) System.out.println(new StringBuilder("[").append(index).append("] Value @ 0x").append(Long.toHexString(value.getObjectAddress()))
											.append(" = ").append(uuid).toString());
									return uuid;

								}
							}
							// Reached when the matching value slot is null or its array cannot be
							// read; later keys are not tried.
							return -1;
						}
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Holds at most one collection object and its class; once set by checkForSuspectCollection it
	 * never changes, and all getters return null or -1 while it is unset.
	 */
	static class SuspectCollection {
		IObject suspectCollectionObject;
		IClass suspectCollectionClass;

		/**
		 * Returns true only when this call is the one that sets the collection, so later matches
		 * and repeats return false; isSuspect covers the already chosen object.
		 */
		public boolean checkForSuspectCollection(IObject test) {
			if (suspectCollectionClass == null) {
				IClass knownCollection = checkKnownCollection(test);
				if (knownCollection != null) {
					suspectCollectionClass = knownCollection;
					suspectCollectionObject = test;
					return true;
				}
			}

			return false;
		}

		public boolean isSuspect(IObject test) {
			if (test != null && suspectCollectionObject != null) {
				if (suspectCollectionObject.getObjectId() == test.getObjectId()) {
					return true;
				}
			}

			return false;
		}

		public String getName() {
			return suspectCollectionClass == null ? null : suspectCollectionClass.getName();
		}

		public String getObjectTechnicalName() {
			return suspectCollectionObject == null ? null : suspectCollectionObject.getTechnicalName();
		}

		public int getObjectId() {
			return suspectCollectionObject == null ? -1 : suspectCollectionObject.getObjectId();
		}

		public long getObjectRetainedHeap() {
			return suspectCollectionObject == null ? -1 : suspectCollectionObject.getRetainedHeapSize();
		}

		public long getObjectAddress() {
			return suspectCollectionObject == null ? -1 : suspectCollectionObject.getObjectAddress();
		}

		/**
		 * Unlike the other getters, this extracts the collection through MAT's collection
		 * extraction, which can throw SnapshotException; -1 means no collection was chosen.
		 */
		public int getSize() throws SnapshotException {
			if (suspectCollectionObject != null) {
				AbstractExtractedCollection<?, ?> collection = CollectionExtractionUtils.extractCollection(suspectCollectionObject);
				return collection.size();
			}

			return -1;
		}

		/**
		 * Walks the whole superclass chain looking for a name in knownCollections but returns the
		 * starting class, so a HashMap instance reports "java.util.HashMap". A class object is
		 * tested as itself rather than as java.lang.Class.
		 */
		private IClass checkKnownCollection(IObject test) {
			if (test != null) {
				IClass clazz = null;
				if (test instanceof IClass) {
					clazz = (IClass) test;
				} else {
					clazz = test.getClazz();
				}

				IClass mostConcrete = clazz;
				boolean found = false;
				while (clazz != null) {
					String className = clazz.getName();
					if (knownCollections.containsKey(className)) {
						found = true;
					}
					clazz = clazz.getSuperClass();
				}
				if (found) {
					return mostConcrete;
				}
			}
			return null;
		}

	}

	/**
	 * Only the keys are read; the Integer values play no part in any lookup.
	 */
	private static final HashMap<String, Integer> knownCollections = new HashMap<String, Integer>();

	/**
	 * The collection classes SuspectCollection looks for, filled when the class loads: the static
	 * methods also serve Simple Leak Suspects, which builds no instance of this class.
	 */
	static {
		knownCollections.put("java.util.AbstractCollection", 1);
		knownCollections.put("java.util.AbstractMap", 1);
	}
}
