/*
 * Lists WebSphere HTTP session objects found in a heap snapshot as an expandable tree, with
 * columns per session for application, session ID, user, timeout, flags and timestamps. execute
 * finds session instances by class name and builds a WASHttpSessionsTree over them. Expanding a
 * session lists its attributes as key/value nodes, read from whichever known attribute fields the
 * object has, followed by one node for all its outgoing references. Column values are read lazily
 * from fields of the session object, trying one field name and then an alternative, and are cached
 * on each node. When the dump probably lacks object contents, the added columns stay empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.legacy;

import com.ibm.java.diagnostics.memory.analyzer.util.EnhancedInstant;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IInstance;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

@Name ("HTTP Sessions List")
@Category ("IBM Extensions/WebSphere Application Server/HTTP")
@Help ("Analysis of WAS HTTP Sessions in the memory image.\n\n")
public class WASHttpSessions extends BasePlugin{

	// Session class names searched when the dump has full object contents.
	private static final String[] ABSTRACT_SESSION_CLASSES = { "com.ibm.ws.webcontainer.httpsession.SessionData", "com.ibm.ws.session.store.memory.MemorySession" };
	// Concrete session class names searched instead when the dump probably lacks memory contents,
	// as decided in getSessionObjectIds.
	private static final String[] CONCRETE_SESSION_CLASSES = { "com.ibm.ws.webcontainer.httpsession.DatabaseSessionData", "com.ibm.ws.webcontainer.httpsession.DRSSessionData", "com.ibm.ws.webcontainer.httpsession.MemorySessionData", "com.ibm.ws.session.store.memory.MemorySession" };
	// Session manager class names whose instances' retained sizes are summed by
	// getSessionsRetainedHeapSize.
	private static final String[] SESSION_MANAGER_CLASSES = { "com.ibm.ws.session.store.memory.MemoryStore", "com.ibm.ws.session.store.mtm.MTMVars" };
	private static final String PREFIX_KEY = "Key=";
	private static final String DELIMITER = ",";
	private static final String PREFIX_VALUE = "Value=";
	// Object id given to synthetic key/value nodes. It names no real object, so prepare uses it to
	// recognise these nodes and expand them to their stored child instead.
	private static final int INDEX_KEYVALUECHILD = -2;
	// Set at the start of execute; while true, getColumnValueAdditional returns null for every
	// added column.
	private boolean _isPHD;
		
	public IResult execute(IProgressListener listener) throws Exception {
		
		_isPHD = MATHelper.isProbablyMissingMemoryContents(snapshot);

		SetInt ids = getSessionObjectIds(snapshot);

		// With no matching instances an error result is returned instead of an empty tree.
		if (ids.size() == 0) { return getError("No instances of WAS HTTP Sessions were found in the dump file."); }

		return new WASHttpSessionsTree(snapshot, ids.toArray(), listener);
	}

	// Collects the object ids of instances of the listed session classes into one SetInt. It
	// searches the concrete list when memory contents are probably missing and the other list
	// otherwise, so a name present in both lists is searched only once per call.
	public static SetInt getSessionObjectIds(ISnapshot snapshot) throws SnapshotException {

		SetInt ids = new SetInt();

		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			for (String className : CONCRETE_SESSION_CLASSES) {
				findObjects(snapshot, ids, className);
			}
			return ids;
		}

		for (String className : ABSTRACT_SESSION_CLASSES) {
			findObjects(snapshot, ids, className);
		}
		return ids;
	}
	
	// Adds up the retained set size of each session manager class's instances, making one
	// MATHelper call per class that has any instances. Classes with no instances add nothing, so
	// the result is 0 when no manager class is present.
	public static long getSessionsRetainedHeapSize(ISnapshot snapshot, IProgressListener listener) throws SnapshotException {
		
		long result = 0;
		
		for (String className : SESSION_MANAGER_CLASSES) {
			int[] ids = findObjects(snapshot, className);
			if (ids.length > 0) {
				result += MATHelper.getCustomizedRetainedSetSize(snapshot,listener,ids);
			}
		}
	
		return result;
	}

	// Tree whose roots are session objects; prepare supplies the children and
	// getColumnValueAdditional fills the columns appended by getColumnsOverride.
	public class WASHttpSessionsTree extends OutgoingReferencesTree {

		public WASHttpSessionsTree(ISnapshot snapshot, int[] roots, IProgressListener listener) throws SnapshotException {
			super(snapshot, roots, listener);
		}

		@Override
		protected Column[] getColumnsOverride(IDecorator decorator) {
			return combineColumns(super.getColumnsOverride(decorator),
					new Column[] {
						new Column("AppName", String.class),
						new Column("SessionID", String.class),
						new Column("Security User Name", String.class),
						new Column("Timeout (s)", int.class).noTotals(),
						new Column("IsOverflow", boolean.class),
						new Column("IsValid", boolean.class),
						new Column("Created", Date.class),
						new Column("Last Access", Date.class)
					});
		}

		/**
		 * Every node is a WASHttpSessionsNode, so getColumnValueAdditional can cast any node and
		 * cache column values on it.
		 */
		protected Node createNode(int objectId, boolean firstLevel) {
			return new WASHttpSessionsNode(objectId, firstLevel);
		}

		
		@Override
		protected List<Node> prepare(ISnapshot snapshot, Node parentNode, IProgressListener listener, boolean firstLevel) throws SnapshotException {

			// First-level nodes are the session roots; their children are built here rather than
			// from plain outgoing references.
			if (parentNode.firstLevel) {
			
				List<Node> result = new ArrayList<Node>();
								
				try {
				
					IObject parentObj = snapshot.getObject(parentNode.objectId);
					
					// Both the "table" and "elementData" layouts of mNonswappableData are tried;
					// each call adds nothing when the field or the array is absent.
					inspectTable(snapshot, result, parentObj, "mNonswappableData", "table", "key", "value");
					inspectTable(snapshot, result, parentObj, "mNonswappableData", "elementData", "key", "value");
					inspectTable2(snapshot, result, parentObj, "mSwappableData");
					inspectTable2(snapshot, result, parentObj, "_attributes");
					inspectTable2(snapshot, result, parentObj, "mtmWrappedProps");
				
				} catch (Throwable t) {
					// Any failure while reading attributes is handed to MATHelper.raiseException
					// with this query's class name.
					MATHelper.raiseException(t, WASHttpSessions.class.getCanonicalName());
				}
				
				// A placeholder node gives an explanation under the session when no attribute
				// could be read.
				if (result.size() == 0) {
					if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
						result.add(createDummyNode("This is a PHD so you must review session attributes manually by expanding the tree below."));
					} else {
						result.add(createDummyNode("No session attributes found"));
					}
				}
				
				// A second node for the same session object, but not first-level, so expanding it
				// falls through to the ordinary outgoing-references listing; its sizes are set to
				// 0.
				Node outgoingRefs = createNode(parentNode.objectId, false);
				outgoingRefs.label = "All Outgoing References of the Session Object";
				outgoingRefs.shallowHeap = 0;
				outgoingRefs.retainedHeap = 0;
				result.add(outgoingRefs);
				
				return result;
			
			}
			
			// A key/value node expands to exactly one node: the value object recorded in its child
			// field.
			if (parentNode.objectId == INDEX_KEYVALUECHILD) {
				WASHttpSessionsNodeExplicitChild wsnec = (WASHttpSessionsNodeExplicitChild)parentNode;
				Node n = createNode(wsnec.child, false);
				List<Node> result = new ArrayList<Node>();
				result.add(n);
				return result;
			}
									
			return super.prepare(snapshot, parentNode, listener, firstLevel);
		}
		
		/**
		 * Reads a hash table stored at tableHolder.tableName. For each bucket in the object array
		 * it walks the chain of entries and adds a key/value node for every entry whose key is not
		 * null. Nothing is added unless the holder is an instance and the table is an object
		 * array.
		 */
		private void inspectTable(ISnapshot snapshot, List<Node> result, IObject parentObj, String tableHolder, String tableName, String keyName, String valueName) throws SnapshotException {
						
			Object tableHolderObj = parentObj.resolveValue(tableHolder);
			if ((tableHolderObj != null) && (tableHolderObj instanceof IInstance)) {
			
				IObject obj = snapshot.getObject(((IInstance)tableHolderObj).getObjectId());
				Object table = obj.resolveValue(tableName);
				if ((table != null) && (table instanceof IObjectArray)) {
					
					IObjectArray tableArray = (IObjectArray)table;
					
					for (NamedReference ref: tableArray.getOutboundReferences()) {
						
						IObject tableEntry = ref.getObject();
						while (tableEntry != null) {
						Object keyObj = tableEntry.resolveValue(keyName);
						Object valueObj = tableEntry.resolveValue(valueName);
						
						if (keyObj != null) {
							String keyval = MATHelper.getDisplay(snapshot, keyObj) ; 
							String valval = MATHelper.getDisplay(snapshot, valueObj);
							// The value's object id becomes the child that the key/value node
							// expands to.
							int child = ((IObject)valueObj).getObjectId();
							addKeyValueNode(snapshot, result, tableEntry, keyval, valval, child);
						}
						// Entries chained in the same bucket are reached through "next".
						Object nextObj = tableEntry.resolveValue("next");
						tableEntry = (nextObj instanceof IObject) ? (IObject)nextObj : null;
						}

					}
				}
			}
		}
		
		/**
		 * Reads a map-valued field through MATHelper.resolveMap and adds a key/value node for each
		 * entry with a non-null key. Unlike inspectTable, the node's sizes here come from the
		 * value object rather than from a table entry.
		 */
		private void inspectTable2(ISnapshot snapshot, List<Node> result, IObject parentObj, String tableHolder) throws SnapshotException {
			
			Map<IObject,IObject> map = MATHelper.resolveMap((IObject)parentObj.resolveValue(tableHolder));
			
			if (map != null) {
				
				for (Map.Entry<IObject, IObject> entry : map.entrySet()) {
				
					Object keyObj = entry.getKey();
					Object valueObj = entry.getValue();
				
					if (keyObj != null) {
						
						String keyval = MATHelper.getDisplay(snapshot, keyObj) ; 
						String valval = MATHelper.getDisplay(snapshot, valueObj);
						
						int child = entry.getValue().getObjectId();
						addKeyValueNode(snapshot, result, entry.getValue(), keyval, valval, child);
					}
				}
			}
		}
		
		/**
		 * Builds a synthetic node labelled from the key and value; for example, key "user" and
		 * value "admin" give "Key=user,Value=admin". Its shallow and retained sizes are those of
		 * tableEntry, and child is the object id shown when the node is expanded.
		 */
		private void addKeyValueNode(ISnapshot snapshot, List<Node> result, IObject tableEntry, String keyval, String valval, int child) throws SnapshotException {
			
			WASHttpSessionsNodeExplicitChild tableNode = new WASHttpSessionsNodeExplicitChild(INDEX_KEYVALUECHILD, false);
			tableNode.label = PREFIX_KEY;
			tableNode.label += keyval;
			tableNode.label += DELIMITER;
			tableNode.label += PREFIX_VALUE;
			tableNode.label += valval;
			tableNode.shallowHeap = snapshot.getHeapSize(tableEntry.getObjectId());
			tableNode.retainedHeap = snapshot.getRetainedHeapSize(tableEntry.getObjectId());
			result.add(tableNode);
			tableNode.child = child;
			
		}
				
		/**
		 * Column indices 3 to 10 are handled in the order of the eight columns added by
		 * getColumnsOverride. Each value is computed once and cached on the node. A null field, or
		 * -1 for timeout, means not yet computed, and a missing value is replaced by "", 0, false
		 * or EnhancedInstant.BLANK so it is not looked up again.
		 */
		protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException {
			
			if (_isPHD) {
				return null;
			}
		
			final WASHttpSessionsNode node = (WASHttpSessionsNode)nd;
			
			switch (columnIndex) {
				case 3:
					if (node.appName == null) {
						// Only session roots are looked up; the non-negative id check also
						// excludes key/value nodes, whose id is -2.
						if (node.firstLevel && node.objectId >= 0) {
							node.appName = getSessionApplication(snapshot, node.objectId);
						}
						if (node.appName == null) {
							node.appName = "";
						}
					}
					return node.appName;
				case 4:
					if (node.sessionId == null) {
						if (node.firstLevel && node.objectId >= 0) {
							node.sessionId = getSessionId(snapshot, node.objectId);
						}
						if (node.sessionId == null) {
							node.sessionId = "";
						}
					}
					return node.sessionId;
				case 5:
					if (node.userName == null) {
						if (node.firstLevel && node.objectId >= 0) {
							IObject memorySessionDataObject = snapshot.getObject(node.objectId);
							node.userName = MATHelper.resolveValueString(memorySessionDataObject, "userName");
							// An empty userName counts as missing, so _userName is tried next.
							if ((node.userName == null) || (node.userName.length() == 0)) {
								node.userName = MATHelper.resolveValueString(memorySessionDataObject, "_userName");
							}
						}
						if (node.userName == null) {
							node.userName = "";
						}
					}
					return node.userName;
				case 6:
					// Set to 0 before the lookup, so a session without either timeout field is not
					// read again.
					if (node.timeout == -1) {
						node.timeout = 0;
						if (node.firstLevel && node.objectId >= 0) {
							node.timeout = getSessionTimeout(snapshot, node.objectId);
						}
					}
					return node.timeout;
				case 7: // overflow
					if (node.isOverflow == null) {
						node.isOverflow = false;
						if (node.firstLevel && node.objectId >= 0) {
							IObject obj = snapshot.getObject(node.objectId);
							// The alternative field is tried only when the first resolves to null;
							// if neither resolves, the column stays false.
							Boolean result =  MATHelper.resolveValueBool(obj, "overflowed");
							if (result == null) {
								result =  MATHelper.resolveValueBool(obj, "isOverflow");
							}
							if (result != null) {
								node.isOverflow = result;
							}
						}
					}
					return node.isOverflow;
				case 8: // valid
					if (node.isValid == null) {
						node.isValid = false;
						if (node.firstLevel && node.objectId >= 0) {
							IObject obj = snapshot.getObject(node.objectId);
							Boolean result =  MATHelper.resolveValueBool(obj, "mValid");
							if (result == null) {
								result =  MATHelper.resolveValueBool(obj, "_isValid");
							}
							if (result != null) {
								node.isValid = result;
							}
						}
					}
					return node.isValid;
				case 9:
					if (node.created == null) {
						if (node.firstLevel && node.objectId >= 0) {
							node.created = getSessionCreatedDate(snapshot, node.objectId);
						}
						if (node.created == null) {
							node.created = EnhancedInstant.BLANK;
						}
					}
					return node.created;
				case 10:
					if (node.lastAccess == null) {
						if (node.firstLevel && node.objectId >= 0) {
							node.lastAccess = getSessionLastAccessedDate(snapshot, node.objectId);
						}
						if (node.lastAccess == null) {
							node.lastAccess = EnhancedInstant.BLANK;
						}
					}
					return node.lastAccess;
			}
		
			return null;
		}		
	}
	
	// Per-row cache of column values; null, or -1 for timeout, means the value has not been
	// computed yet.
	private class WASHttpSessionsNode extends Node {
		public WASHttpSessionsNode(int objectId, boolean firstLevel) {
			super(objectId, firstLevel);
		}
		
		public String appName;		
		public String sessionId;
		public int timeout = -1;
		public Boolean isOverflow;
		public String userName;
		public Boolean isValid;
		public EnhancedInstant created;
		public EnhancedInstant lastAccess;
	}
	
	// Synthetic key/value node whose objectId is INDEX_KEYVALUECHILD; child holds the real object
	// id to show when the node is expanded.
	private class WASHttpSessionsNodeExplicitChild extends WASHttpSessionsNode {
		public WASHttpSessionsNodeExplicitChild(int objectId, boolean firstLevel) {
			super(objectId, firstLevel);
		}
		public int child;
	}
	
	// Reads mSessionId and falls back to _sessionId when that is null or empty; the result can
	// still be null or empty when neither field has a value.
	public static String getSessionId(ISnapshot snapshot, int objectId) throws SnapshotException {
		String result = null;
		IObject memorySessionDataObject = snapshot.getObject(objectId);
		result = MATHelper.resolveValueString(memorySessionDataObject, "mSessionId");
		if ((result == null) || (result.length() == 0)) {
			result = MATHelper.resolveValueString(memorySessionDataObject, "_sessionId");
		}
		return result;
	}

	// Reads the creation time in milliseconds from mCreationTime, or from _creationTime when the
	// first is null, and converts it with createDate; returns null if neither field resolves.
	public static EnhancedInstant getSessionCreatedDate(ISnapshot snapshot, int objectId) throws SnapshotException {
		EnhancedInstant dt = null;
		IObject obj = snapshot.getObject(objectId);
		Long result =  MATHelper.resolveValueLong(obj, "mCreationTime");
		if (result == null) {
			result =  MATHelper.resolveValueLong(obj, "_creationTime");
		}
		if (result != null) {
			dt = createDate(snapshot, result);
		}
		return dt;
	}

	// Same as getSessionCreatedDate but with mLastAccessedTime and _lastAccessedTime; returns null
	// if neither field resolves.
	public static EnhancedInstant getSessionLastAccessedDate(ISnapshot snapshot, int objectId) throws SnapshotException {
		EnhancedInstant dt = null;
		IObject obj = snapshot.getObject(objectId);
		Long result =  MATHelper.resolveValueLong(obj, "mLastAccessedTime");
		if (result == null) {
			result =  MATHelper.resolveValueLong(obj, "_lastAccessedTime");
		}
		if (result != null) {
			dt = createDate(snapshot, result);
		}
		return dt;
	}

	// Converts a millisecond count to an instant through MATHelper.getDumpInstantFromMilliseconds
	// for this snapshot.
	private static EnhancedInstant createDate(ISnapshot snapshot, long d) throws SnapshotException {
		return MATHelper.getDumpInstantFromMilliseconds(snapshot, d);
	}

	// Returns inactiveInterval, else _maxInactiveInterval, else 0 when neither field resolves.
	public static int getSessionTimeout(ISnapshot snapshot, int objectId) throws SnapshotException {
		int timeout = 0;
		IObject obj = snapshot.getObject(objectId);
		Integer result =  MATHelper.resolveValueInt(obj, "inactiveInterval");
		if (result == null) {
			result =  MATHelper.resolveValueInt(obj, "_maxInactiveInterval");
		}
		if (result != null) {
			timeout = result;
		}
		return timeout;
	}

	// Reads appName, trying _appName when that is null or empty.
	public static String getSessionApplication(ISnapshot snapshot, int objectId) throws SnapshotException {
		String result = null;
		IObject memorySessionDataObject = snapshot.getObject(objectId);
		result = MATHelper.resolveValueString(memorySessionDataObject, "appName");
		if ((result == null) || (result.length() == 0)){
			result = MATHelper.resolveValueString(memorySessionDataObject, "_appName");
		}
		return result;
	}
	
	// The ids from getSessionObjectIds as an array; an empty array when no sessions are found.
	public static int[] getSessions(ISnapshot snapshot) throws SnapshotException {

		SetInt ids = getSessionObjectIds(snapshot);

		if (ids.size() == 0) { return (new int[0]); }

		return ids.toArray();
	}

}
