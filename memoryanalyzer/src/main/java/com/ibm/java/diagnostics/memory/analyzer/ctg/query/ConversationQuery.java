/*
 * Reports live conversations found in a heap snapshot, grouped by connection. Every instance of
 * the Connection class or its subclasses that has an INI definition name becomes one section. The
 * connection's sessionPools list is expanded through the extract_list_values query. Each pool's
 * convMap is read with createHashMap, and every conversation becomes one table row. createHashMap
 * reads the hash table's backing array directly and walks bucket chains through fields named key,
 * value and next.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.query;

import com.ibm.java.diagnostics.memory.analyzer.util.ObjectLink;
import com.ibm.java.diagnostics.memory.analyzer.util.TableResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.snapshot.query.SnapshotQuery;
import org.eclipse.mat.util.IProgressListener;

@Name("Active Conversations")
@Category("IBM Extensions/CICS Transaction Gateway")
@Help("Information about active IPIC conversations")
public class ConversationQuery implements IQuery {
	@Argument
	public ISnapshot snapshot;
	
	/**
	 * One row per conversation; addresses and the session name are hex strings of snapshot object
	 * addresses.
	 */
	public class ConversationTableData {
		public int objectId;
		public String address;
		public String convId;
		public String convState;
		public String sessionName;
		public String sessionState;
		public String poolId;
		
		ConversationTableData(int objectId, String address, String convId, 
				String convState, String sessionName, String sessionState, String poolId) {
			this.objectId = objectId;
			this.address = address;
			this.convId = convId;
			this.convState = convState;
			this.sessionName = sessionName;
			this.sessionState = sessionState;
			this.poolId = poolId;
		}
		
		public int getObjectId() { return objectId; }
		@ObjectLink
		public String getAddress() { return address; }
		public String getConvId() { return convId; }
		public String getConvState() { return convState; }
		@ObjectLink
		public String getSessionName() { return sessionName; }
		public String getSessionState() { return sessionState; }
		public String getPoolId() { return poolId; }
	}

	public ConversationQuery() { }
	
	/** 
	 * Query to detect and report on IPIC conversations.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec results = new SectionSpec("Current Conversations");
		
		// The true flag includes subclasses, so instances of derived connection types are reported
		// too.
		Collection<IClass> connections = 
			snapshot.getClassesByName("com.ibm.ctg.server.isc.Connection", true);
		
		// A null collection means no such class exists in the dump, so a single text result
		// replaces the whole section report.
		if (connections == null) {
			TextResult result = new TextResult("No IPIC data available");
			return result;
		}
		
		
		// Each element is cast back to IClass because the collection is iterated through toArray.
		for (Object connectionClass : connections.toArray()) {
			for (int objectId : ((IClass)connectionClass).getObjectIds()) {
				IObject connection = snapshot.getObject(objectId);
				IObject iniDefObj = (IObject) connection.resolveValue("INIFileDefinitionName");
				// A connection without an INI definition name is skipped; the remaining
				// instances of this class are still scanned.
				if (iniDefObj == null) { continue; }
				String iniDefinition = iniDefObj.getClassSpecificName();
				// Rows are collected per connection, so each table holds only this connection's
				// conversations, across all of its pools.
				List< ConversationTableData > convs = new ArrayList< ConversationTableData > ();
				SnapshotQuery poolLookup = SnapshotQuery.lookup("extract_list_values", snapshot);
				IObject sessionPools = (IObject) connection.resolveValue("sessionPools");
				if (sessionPools != null) {
					poolLookup.setArgument("list", sessionPools);
					IResult lookupResult = poolLookup.execute(listener);
					// The cast relies on extract_list_values returning an outbound object list for
					// the given list object.
					ObjectListResult.Outbound localResults = (ObjectListResult.Outbound) lookupResult;
					for (Object ref : localResults.getElements()) {
						IContextObject poolContext = localResults.getContext(ref);
						// The list element's context supplies the object id of each session pool.
						IObject sessionPool = snapshot.getObject(poolContext.getObjectId());
						IObject convMap = (IObject) sessionPool.resolveValue("convMap");
						if (convMap != null) {
							// Conversations are keyed by the class-specific name of each map key,
							// so two entries with the same name produce only one row.
							HashMap conversations = createHashMap((IObject) sessionPool.resolveValue("convMap"));
							for (Object obj : conversations.values()) {
								IObject conv = (IObject) obj;
								String convId = ((IObject)conv.resolveValue("convId")).getClassSpecificName();
								// The state field is followed to its name field, whose text is
								// used as the displayed state.
								String convState = ((IObject)((IObject)conv.resolveValue("state")).resolveValue("name")).getClassSpecificName();
								IObject session = (IObject) conv.resolveValue("session");
								// For example, a session at address 4096 is shown as "0x1000".
								String sessionName = new StringBuilder("0x").append(Long.toHexString(session.getObjectAddress())).toString();
								String sessionState = ((IObject)((IObject)session.resolveValue("state")).resolveValue("name")).getClassSpecificName();
								convs.add(new ConversationTableData(
										conv.getObjectId(), 
										new StringBuilder("0x").append(Long.toHexString(conv.getObjectAddress())).toString(),
										convId,
										convState,
										sessionName,
										sessionState,
										sessionPool.resolveValue("id").toString()));
							}
						}
					}
					// Column names match the row getters, so objectId is kept on the row but not
					// shown as a column.
					results.add(new QuerySpec(iniDefinition, new TableResult(convs, 
						new String[] { "address", "convId", "convState", "sessionName", "sessionState", "poolId" })));
				} else {
					// A connection without a sessionPools field gets a text note instead of a
					// table.
					results.add(new QuerySpec(iniDefinition, new TextResult("CICS TG does not have conversation objects")));
				}
			}
		}
		return results;
	}

	/**
	 * Rebuilds a hash table's contents by reading its slot array directly instead of calling any
	 * map methods. Keys become the class-specific names of the key objects.
	 */
	private HashMap createHashMap(IObject hashtable) {
		HashMap resultTable = new HashMap(0);
		try {
			// Some hash table classes name the slot array elementData and others name it table, so
			// both are tried.
			IObjectArray elementData = (IObjectArray) hashtable.resolveValue("elementData");
			if (elementData == null) {
				elementData = (IObjectArray) hashtable.resolveValue("table");
			}
			long[] hashtableArray = elementData.getReferenceArray();

			// A zero reference marks an empty slot; any other value is a heap address that must be
			// mapped to an object id.
			for (int i = 0; i < hashtableArray.length; i++) { // Loop through the slots of the HashTable
				if (hashtableArray[i] != 0x0) { // If there is an entry in this slot of the HashTable, find out what it is!

					// Process the first element in this slot of the HashTable 
					IObject hashEntry = snapshot.getObject(snapshot.mapAddressToId(hashtableArray[i]));
					String key = ((IObject)hashEntry.resolveValue("key")).getClassSpecificName();
					IObject value = (IObject)hashEntry.resolveValue("value");
					// put replaces any earlier value under the same key, so the last entry read
					// for a name wins.
					resultTable.put(key,value);
					
					// Process any additional elements in this slot of the HashTable
					IObject hashEntryNext = (IObject)hashEntry.resolveValue("next");
					// Colliding entries hang off the first one through next, ending at a null
					// reference.
					while (hashEntryNext != null) { // Process all remaining elements by walking them as a linked list
						String subkey = ((IObject)hashEntryNext.resolveValue("key")).getClassSpecificName();
						IObject subvalue = (IObject)hashEntryNext.resolveValue("value");
						resultTable.put(subkey, subvalue);
						hashEntryNext = (IObject)hashEntryNext.resolveValue("next");
					} // end while
				} // end if
			} // end for
		}		
		catch (SnapshotException e) {
			// On a snapshot read failure, the trace is printed and the entries gathered so far are
			// still returned.
			e.printStackTrace();
		} // end try
		return resultTable;
	}
}
