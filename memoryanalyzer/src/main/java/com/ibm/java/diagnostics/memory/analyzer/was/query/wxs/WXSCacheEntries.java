/*
 * A Memory Analyzer query that lists the cache entries held by WebSphere eXtreme Scale BaseMap
 * objects. The maps come from the optional argument or, when none is given, from every BaseMap
 * instance. For each map whose name resolves, the code follows cacheEntries.collection.queue.
 * processElement then walks that doubly linked queue through nextQueueEntry and
 * previousQueueEntry. Every visited object goes into one shared SetInt, and each visited object
 * that is not a FastElement becomes a WXSCacheEntry node tagged with its map name. The result is a
 * WXSCacheEntriesTree built from those nodes, with an extra Map Name column.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.wxs;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

@Name("Map Entries")
@Category("IBM Extensions/WebSphere eXtreme Scale")
@Help("Provides information about individual WXS map cache entries\n\nFor all maps, just hit enter")
public class WXSCacheEntries implements IQuery {

	@Argument
	public ISnapshot snapshot;
	@Argument (isMandatory = false)
	public IHeapObjectArgument maps;

	public IResult execute(IProgressListener listener) throws Exception {
    	int[] mapIds = null;
    	// An empty argument means all BaseMap instances in the snapshot.
    	if (maps == null) {
 			mapIds = BasePlugin.findObjects(snapshot, "com.ibm.ws.objectgrid.map.BaseMap");
    	}
    	else {
    		mapIds = maps.getIds(listener);
    	}
    	
    	// This set is shared by all maps. An element reachable from two queues is recorded only
    	// once, under whichever map is processed first.
    	SetInt processedElements = new SetInt();
    	List<Node> nodes = new ArrayList<Node>();
    	
		listener.beginTask("Processing " + mapIds.length + " maps...", mapIds.length);
		try {
			for (int mapId : mapIds) {
				IObject map = snapshot.getObject(mapId);
				String mapName = ClassSpecificNameResolverRegistry.resolve(map);
				// A map whose name cannot be resolved is skipped, but it is still counted as
				// worked below.
				if (mapName != null) {
					listener.subTask("Processing map " + mapName);
					getCacheEntries(snapshot, processedElements, nodes, map, mapName);
				}
				MATHelper.workedAnotherOne(listener, mapIds.length);
			}
		}
		finally {
			// Placed in finally so the progress task closes even when walking a queue throws.
			listener.done();
		}
		// The roots include the FastElement links that were visited. The node list holds only the
		// entry objects.
		return new WXSCacheEntriesTree(snapshot, processedElements.toArray(), listener, nodes);
    }

    public static void getCacheEntries(ISnapshot snapshot, SetInt processedElements, List<Node> nodes, IObject map, String mapName) throws SnapshotException {
    	IObject queue = MATHelper.resolveValueIObject(map, "cacheEntries.collection.queue");
    	if (queue != null) {
    		// The queue head is not recorded itself. Both of its neighbours start separate walks,
    		// and those walks share the visited set.
    		processFastElement(queue, processedElements, mapName, nodes);
    	}
    }

    public static void processFastElement(IObject el, SetInt processedElements, String mapName, List<Node> nodes) throws SnapshotException {
    	if (el != null) {
    		processElement(MATHelper.resolveValueIObject(el, "nextQueueEntry"), processedElements, mapName, nodes);
    		processElement(MATHelper.resolveValueIObject(el, "previousQueueEntry"), processedElements, mapName, nodes);
    	}
    }

    public static void processElement(IObject el, SetInt processedElements, String mapName, List<Node> nodes) throws SnapshotException {
    	// Assumes el is not null. The queue is walked with an explicit stack, one element at a
    	// time in both directions, so a long queue cannot exhaust the call stack.
    	List<IObject> stack = new ArrayList<IObject>();
    	stack.add(el);
    	while (!stack.isEmpty()) {
    		IObject current = stack.remove(stack.size() - 1);
    		// The visited check ends the walk when the queue links back on itself. It also stops
    		// an element being pushed from both sides and then added twice.
    		if (processedElements.contains(current.getObjectId())) {
    			continue;
    		}
            processedElements.add(current.getObjectId());
        	// FastElement classes just join the queue together
            if (!MATHelper.getClassName(current).equals("com.ibm.ws.objectgrid.util.FastElement")) {
            	WXSCacheEntry entry = new WXSCacheEntry(current.getObjectId(), true);
            	entry.mapName = mapName;
            	nodes.add(entry);
            }
            IObject next = MATHelper.resolveValueIObject(current, "nextQueueEntry");
            IObject previous = MATHelper.resolveValueIObject(current, "previousQueueEntry");
            // Previous is pushed before next, so next is popped first and each walk runs forward
            // before it turns back.
            if (previous != null) {
            	stack.add(previous);
            }
            if (next != null) {
            	stack.add(next);
            }
    	}
    }
    public class WXSCacheEntriesTree extends OutgoingReferencesTree {

		public WXSCacheEntriesTree(ISnapshot snapshot, int[] roots, IProgressListener listener, List<Node> elements) throws SnapshotException {
			super(snapshot, roots, listener);
			// The prebuilt nodes are assigned before prepare is called with them.
			this.elements = elements;
			prepare(elements, listener);
		}

		protected List<Node> prepareSet(ISnapshot snapshot, int[] ids, IProgressListener monitor, boolean firstLevel) throws SnapshotException {
			return null;
		}

		@Override
	    protected Column[] getColumnsOverride(IDecorator decorator) {
	        // Adds the Map Name column after the inherited columns.
	        return combineColumns(super.getColumnsOverride(decorator), new Column[] {
	                        new Column("Map Name", String.class), });
	    }
		
		protected Node createNode(int objectId, boolean firstLevel) {
			// Nodes made here have a null mapName, because only processElement sets it.
			return new WXSCacheEntry(objectId, firstLevel);
		}
	
		protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException {
			WXSCacheEntry node = (WXSCacheEntry)nd;

			switch (columnIndex) {
	    	// Only index 3 yields a value, the node's map name.
	    	case 3 : return node.mapName;
	    	default: return null;
	    	} 
	    }
    }

}
