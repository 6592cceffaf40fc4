/*
 * Lists WebSphere Dynacache entries found in a heap snapshot as a Memory Analyzer query result.
 * execute picks the cache objects, keeps those whose cacheName matches the optional filter, and
 * walks each cache's entryHashtable. It turns every reachable hash element into a first-level
 * CacheEntry node and records its id in one shared SetInt. Those ids and nodes feed
 * DynacacheEntriesTree, which computes retained heap per entry. The tree reads each column value
 * from the snapshot on first request and stores it on the node.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("Dynacache Entries")
@Category("IBM Extensions/WebSphere Application Server/Dynacache")
@Help("Provides information about individual Dynacache entries\n\n"
		+ "For all caches, just hit enter")
public class DynacacheEntries implements IQuery {

	@Argument
	public ISnapshot snapshot;

	/**
	 * Optional; when null, every object of class com.ibm.ws.cache.Cache in the snapshot is scanned
	 * instead.
	 */
	@Argument(isMandatory = false)
	public IHeapObjectArgument caches;
	
	/**
	 * Optional cache name filter, compared to each cache's cacheName ignoring case; null keeps
	 * every cache.
	 */
	@Argument(isMandatory = false)
	public String cacheInstance;

	public IResult execute(IProgressListener listener) throws Exception {
		int[] cacheIds = null;

		if (caches == null) {
			cacheIds = BasePlugin.findObjects(snapshot, "com.ibm.ws.cache.Cache");
		} else {
			cacheIds = caches.getIds(listener);
		}
		
		// Shared across all caches, so an element reachable from several buckets or caches is
		// turned into a node only once; its ids later become the tree roots.
		SetInt processedBucketElements = new SetInt();
		List<Node> nodes = new ArrayList<Node>();

		listener.beginTask("Processing " + cacheIds.length + " caches...", cacheIds.length);
		try {
			for (int cacheId:cacheIds) {
				// For every cache
				IObject cache = snapshot.getObject(cacheId);
				// A cache whose cacheName cannot be resolved yields no entries and is not matched
				// against the filter.
				String cacheName = MATHelper.resolveValueString(cache, "cacheName");
				if(cacheName != null){
					listener.subTask("Processing cache " + cacheName);
					
					if (cacheInstance != null && cacheInstance.compareToIgnoreCase(cacheName)!=0) {
						continue;
					}
					
					getCacheEntries(snapshot, processedBucketElements, nodes,
							cache, cacheName);
				}
				MATHelper.workedAnotherOne(listener, cacheIds.length);
			}
		} finally {
			// In the finally block, so the progress monitor is closed even if resolving a cache
			// throws.
			listener.done();
		}

		// The roots come from the visited-id set, while the nodes keep the order in which the
		// traversal found them.
		return new DynacacheEntriesTree(snapshot, processedBucketElements.toArray(), listener, nodes);
	}

	/**
	 * Handles two hash table layouts: a buckets array whose buckets have head and tail elements,
	 * or a table array of chained elements. Results are appended to the caller's set and list. If
	 * neither array resolves, nothing is added.
	 */
	public static void getCacheEntries(ISnapshot snapshot,
			SetInt processedBucketElements, List<Node> nodes, IObject cache,
			String cacheName) throws SnapshotException {
		// First try the layout where entryHashtable holds buckets
		IArray bucketsArray = (IArray)cache.resolveValue("entryHashtable.buckets");
		if(bucketsArray != null){
			// Get buckets
			for (NamedReference bucket:bucketsArray.getOutboundReferences()) {
				IObject bucketObj = bucket.getObject();

				// An array's outbound references can include a class object, which is not a
				// bucket, so it is skipped.
				if(snapshot.isClass(bucketObj.getObjectId()))
					continue;
				
				// Get head and tail elements
				IObject head = (IObject) bucketObj.resolveValue("head");
				IObject tail = (IObject) bucketObj.resolveValue("tail");
	
				// Resolve head element
				if (head != null && !processedBucketElements.contains(head.getObjectId())) {
					processBucketElement(head, processedBucketElements, cacheName, nodes);
				}				
				// Resolve tail element
				if (tail != null && !processedBucketElements.contains(tail.getObjectId())) {
					processBucketElement(tail, processedBucketElements, cacheName, nodes);
				}
			}
		} else {
			// Otherwise try the layout where entryHashtable holds a table
			IArray tableArray = (IArray)cache.resolveValue("entryHashtable.table");
			
			if(tableArray != null){
				// Get buckets
				for (NamedReference bucket:tableArray.getOutboundReferences()) {
					IObject bucketObj = bucket.getObject();

					if(snapshot.isClass(bucketObj.getObjectId()))
						continue;
					
					// Process bucket element
					processBucketElement2(bucketObj, processedBucketElements, cacheName, nodes);
				}
			}
		}
	}
	
	/**
	 * Walks a singly linked chain through next only, recursing once per element, so stack depth
	 * grows with chain length.
	 */
	private static void processBucketElement2(IObject el, SetInt processedBucketElements, String cacheName, List<Node> nodes) throws SnapshotException{
		// The id is added before recursing, so a next pointer that loops back to a visited element
		// ends the walk.
		processedBucketElements.add(el.getObjectId());
		CacheEntry entry = new CacheEntry(el.getObjectId(), true);
		entry.cacheInstance = cacheName;
		nodes.add(entry);
		
		IObject next = (IObject) el.resolveValue("next");
		if(next != null && !processedBucketElements.contains(next.getObjectId()))
			processBucketElement2(next, processedBucketElements, cacheName, nodes);
	}

	/**
	 * Walks a doubly linked chain in both directions from any starting element; the visited set is
	 * updated first, so each element becomes exactly one node.
	 */
	public static void processBucketElement(IObject el,
			SetInt processedBucketElements, String cacheName, List<Node> nodes) throws SnapshotException {
		processedBucketElements.add(el.getObjectId());
		CacheEntry entry = new CacheEntry(el.getObjectId(), true);
		entry.cacheInstance = cacheName;
		nodes.add(entry);
		
		// Recurse to the previous element
		IObject prev = (IObject) el.resolveValue("previous");
		if(prev != null && !processedBucketElements.contains(prev.getObjectId())){
			processBucketElement(prev, processedBucketElements, cacheName, nodes);
		}
		// Recurse to the next element
		IObject next = (IObject) el.resolveValue("next");
		if(next != null && !processedBucketElements.contains(next.getObjectId()))
			processBucketElement(next, processedBucketElements, cacheName, nodes);
	}

	public class DynacacheEntriesTree extends OutgoingReferencesTree {

		/**
		 * elements is set before prepare runs, so prepare works on the nodes already built by
		 * getCacheEntries.
		 */
		public DynacacheEntriesTree(ISnapshot snapshot, int[] roots, IProgressListener listener, List<Node> elements) throws SnapshotException {
			super(snapshot, roots, listener);
			this.elements = elements;
			prepare(elements, listener);
		}

		protected List<Node> prepareSet(ISnapshot snapshot, int[] inboundIds, IProgressListener listener, boolean firstLevel) throws SnapshotException {
			// Cache entries are processed before
			return null;
		}

		@Override
		protected void calculateRetainedHeap(Node node) throws SnapshotException {
			// The cast holds because getCacheEntries builds only CacheEntry nodes and createNode
			// does the same for this tree.
			CacheEntry entry = (CacheEntry)node;
			IObject obj = entry.getCacheEntry(snapshot);
			if(obj != null){
				IObject val = (IObject)obj.resolveValue("value");
				if(val != null){
					// Retained heap is the value's retained size plus the id's. For example, a
					// value retaining 400 bytes and an id retaining 48 gives 448. If value is
					// null, the id's size is added to whatever the node already held.
					node.retainedHeap = snapshot.getRetainedHeapSize(val.getObjectId());
				}			
				IObject id = (IObject)obj.resolveValue("id");
				if(id != null){
					node.retainedHeap += snapshot.getRetainedHeapSize(id.getObjectId());
				}
			}

			// If neither field adds a positive size, the superclass computes retained heap for the
			// node itself.
			if(node.retainedHeap<=0){
				super.calculateRetainedHeap(node);
			}
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator) {
			// The extra columns follow the base columns. getColumnValueAdditional maps index 3 to
			// Cache Instance through 13 to Use Batch?, so reordering here needs matching case
			// changes.
			return combineColumns(super.getColumnsOverride(decorator), new Column[] {
				new Column("Cache Instance", String.class),
				new Column("Key", String.class),
				new Column("Value", String.class),
				new Column("Sharing Policy", String.class),
				new Column("Inactivity Time (s)", Integer.class).noTotals(),
				new Column("Priority", Integer.class).noTotals(),
				new Column("Maximum Allowed Time (s)", Integer.class).noTotals(),
				new Column("Absolute Expiration", Date.class),
				new Column("Created", Date.class),
				new Column("Persist to Disk?", Boolean.class),
				new Column("Use Batch?", Boolean.class)
			 });
		}

		/**
		 * Nodes created by the superclass are also CacheEntry instances, so the casts in this tree
		 * stay valid.
		 */
		protected Node createNode(int objectId, boolean firstLevel) {
			return new CacheEntry(objectId, firstLevel);
		}
		
		protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException {
			CacheEntry node = (CacheEntry)nd;
			switch (columnIndex) {
				case 3:
					return node.cacheInstance;
				case 4:
					// Only first-level nodes, which are the hash elements themselves, show entry
					// details; other rows return null.
					if(node.firstLevel){
						if(node.key == null){
							// The key is read from the element object itself, while the other
							// columns read the object returned by getCacheEntry.
							IObject obj = snapshot.getObject(node.objectId);
							IObject key = (IObject)obj.resolveValue("key");
							if(key != null){
								node.key = key.getDisplayName();
							}
						}
						return node.key;
					}
					return null;
				case 5:
					if(node.firstLevel){
						// Shows the display name of the entry's value field, or of the entry
						// object itself when value is null.
						if(node.val == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								IObject cacheValue = (IObject)val.resolveValue("value");
								if(cacheValue != null){
									node.val = cacheValue.getDisplayName();
								} else {
									node.val = val.getDisplayName();
								}
							}
						}
						return node.val;
					}
					return null;
				case 6:
					if(node.firstLevel){
						return resolveCacheEntrySharingPolicy(snapshot, node);
					}
					return null;
				case 7:
					if(node.firstLevel){
						if(node.inactivity == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Integer x = MATHelper.resolveValueInt(val, "inactivity");
								// A missing field is stored as Integer.MIN_VALUE, so it stays
								// apart from a real 0 and is not looked up again. If getCacheEntry
								// returns null, the field stays null and is retried on the next
								// request.
								node.inactivity = x==null?Integer.MIN_VALUE:x.intValue();
							}
						}
						return node.inactivity;
					}
					return null;
				case 8:
					if(node.firstLevel){
						if(node.priority == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Integer x = MATHelper.resolveValueInt(val, "priority");
								node.priority = x==null?Integer.MIN_VALUE:x.intValue();
							}
						}
						return node.priority;
					}
					return null;
				case 9:
					if(node.firstLevel){
						if(node.timeLimit == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Integer x = MATHelper.resolveValueInt(val, "timeLimit");
								node.timeLimit = x==null?Integer.MIN_VALUE:x.intValue();
							}
						}
						return node.timeLimit;
					}
					return null;
				case 10:
					if(node.firstLevel){
						if(node.expirationTime == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Long x = MATHelper.resolveValueLong(val, "expirationTime");
								// A missing time becomes MATHelper.MIN_DATE; otherwise the long is
								// taken as epoch milliseconds and adjusted through
								// convertDateToCalendar for this snapshot.
								if(x==null)
									node.expirationTime = MATHelper.MIN_DATE;
								else
									node.expirationTime = MATHelper.convertDateToCalendar(snapshot, new Date(x.longValue())).getTime();
							}
						}
						return node.expirationTime;
					}
					return null;
				case 11:
					if(node.firstLevel){
						if(node.timeStamp == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Long x = MATHelper.resolveValueLong(val, "timeStamp");
								if(x==null)
									node.timeStamp = MATHelper.MIN_DATE;
								else
									node.timeStamp = MATHelper.convertDateToCalendar(snapshot, new Date(x.longValue())).getTime();
							}
						}
						return node.timeStamp;
					}
					return null;
				case 12:
					if(node.firstLevel){
						if(node.persistToDisk == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Boolean x = MATHelper.resolveValueBool(val, "persistToDisk");
								// A missing flag is cached as false, so it shows the same as a
								// stored false.
								node.persistToDisk = x==null?false:x.booleanValue();
							}
						}
						return node.persistToDisk;
					}
					return null;
				case 13:
					if(node.firstLevel){
						if(node.useBatch == null){
							IObject val = node.getCacheEntry(snapshot);
							if(val != null){
								Boolean x = MATHelper.resolveValueBool(val, "useBatch");
								node.useBatch = x==null?false:x.booleanValue();
							}
						}
						return node.useBatch;
					}
					return null;
			default:
				break;
			}
			return null;
		}
	}
	
	/**
	 * Maps the integer sharingPolicy to a name and stores it on the node: 1 gives NOT_SHARED, 2
	 * SHARED_PUSH, 3 SHARED_PULL and 4 SHARED_PUSH_PULL. Any other number, such as 7, is shown as
	 * "7", and a missing field as "Unknown". The result stays null if the entry object cannot be
	 * resolved.
	 */
	public static Object resolveCacheEntrySharingPolicy(ISnapshot snapshot, CacheEntry node)	throws SnapshotException {
		if(node.sharingPolicy == null){
			IObject val = node.getCacheEntry(snapshot);
			if(val != null){
				Integer x = MATHelper.resolveValueInt(val, "sharingPolicy");
				if(x==null){
					node.sharingPolicy = "Unknown";
				} else if(x.intValue()==1){
					node.sharingPolicy = "NOT_SHARED";
				} else if(x.intValue()==3){
					node.sharingPolicy = "SHARED_PULL";
				} else if(x.intValue()==2){
					node.sharingPolicy = "SHARED_PUSH";
				} else if(x.intValue()==4){
					node.sharingPolicy = "SHARED_PUSH_PULL";
				} else {
					node.sharingPolicy = x+"";
				}
			}
		}
		return node.sharingPolicy;
	}
}
