/*
 * Lists every heap object of the JDBC managed connection factory class as a root of an
 * outgoing-references tree, and adds fourteen columns of pool and data source details to each
 * top-level row. execute finds the objects and hands them to ConnectionFactoriesTree, which builds
 * ConnectionFactoriesNode instances. Each node caches a value once it has been read from the
 * snapshot. Values are loaded lazily: a null field means not yet read, and a failed read is
 * replaced by an empty string or -1 so it is not retried. The pool counts and the hold time are
 * all filled by one pass over the pool's connection wrappers in loadInfo.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Displays a list of all WebSphere Connection Factories (JDBC only)
 */
@Name("Connection Factories")
@Category("IBM Extensions/WebSphere Application Server/Database (JDBC)")
@Help("List details of all connection factories.\n\n")
@CommandName("connection_factories")
public class ConnectionFactories extends BasePlugin {


	public IResult execute(IProgressListener listener) throws Exception {
		// The returned ids become the tree roots, so each matching object is one top-level row.
		int[] factories = this.findObjects(snapshot, "com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl");

		return new ConnectionFactoriesTree(snapshot, factories, listener);
	}

	class ConnectionFactoriesTree extends OutgoingReferencesTree {

		public ConnectionFactoriesTree(ISnapshot snapshot, int[] roots, IProgressListener listener)
			throws SnapshotException {
			super(snapshot, roots, listener);
		}

		/**
		 * Builds ConnectionFactoriesNode objects, which getColumnValueAdditional relies on when it
		 * casts a first-level node.
		 */
		protected Node createNode(int objectId, boolean firstLevel) {
			return new ConnectionFactoriesNode(objectId, firstLevel);
		}

		/** Adds the additional columns */
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator) {
			// The fourteen added columns go after the base columns, and their order must match
			// cases 3 to 16 in getColumnValueAdditional, so reordering or inserting a column means
			// renumbering the switch too.
			return combineColumns(
				super.getColumnsOverride(decorator),
				new Column[] { 
					new Column("JNDI Name", String.class),
					new Column("Total Connections in Pool", Integer.class),
					new Column("Waiting for a Free Connection", Integer.class),
					new Column("In Use, Unshared", Integer.class),
					new Column("In Use, Potentially Shared", Integer.class),
					new Column("Free Connections", Integer.class),
					new Column("Min Connections", Integer.class),
					new Column("Max Connections", Integer.class),
					new Column("Destination", String.class),
					new Column("DB User", String.class),
					new Column("DB Type", String.class),
					new Column("Prepared Statement Max Cache Size", Integer.class),
					new Column("Connection Timeout (s)", Integer.class),
					new Column("Max Hold Time (ms)", Long.class)}
			);
		}

		/** Calculates the values of additional columns */
		protected Object getColumnValueAdditional(int columnIndex, Node nd)
		throws SnapshotException {

			// Only root rows carry factory details; nested reference rows return null for every
			// added column.
			if (!nd.firstLevel) return null;

			ConnectionFactoriesNode node = (ConnectionFactoriesNode)nd;

			switch (columnIndex) {

				case 3 :
					// A missing jndiName is cached as an empty string so later calls skip the
					// lookup.
					if (node.jndiName == null) {
						node.jndiName = MATHelper.resolveValueString(snapshot.getObject(node.objectId),"jndiName");
						if (node.jndiName == null){
							node.jndiName = "";
						}
					}
					return node.jndiName;

				case 4 :
					// Columns 4 to 10, 15 and 16 all come from one loadInfo call, which fills
					// every pool field at once; afterwards each of these fields is non-null, so
					// the load happens only the first time any of them is asked for.
					if (node.currentConns == null) loadInfo(node);
					return node.currentConns;
				case 5 :
					if (node.currentWaiters == null) loadInfo(node);
					return node.currentWaiters;
				case 6 :
					if (node.countUnshared == null) loadInfo(node);
					return node.countUnshared;
				case 7 :
					if (node.countShared == null) loadInfo(node);
					return node.countShared;
				case 8 :
					if (node.countFree == null) loadInfo(node);
					return node.countFree;
				case 9 :
					if (node.minPoolSize == null) loadInfo(node);
					return node.minPoolSize;
				case 10 :
					if (node.maxPoolSize == null) loadInfo(node);
					return node.maxPoolSize;
				case 11 :
					if (node.destination == null) {
						// serverName and user come from the same cached data source property map,
						// so only the first of columns 11 and 12 to be read builds it.
						Map<String,String> props = getDataSourceProps(node);
						node.destination = props.get("serverName");
						if (node.destination == null) {
							node.destination = "";
						}
					}
					return node.destination;
				case 12 :
					if (node.dbUser == null) {
						Map<String,String> props = getDataSourceProps(node);
						node.dbUser = props.get("user");
						if (node.dbUser == null){
							node.dbUser = "";
						}
					}
					return node.dbUser;
				case 13 :
					if (node.dbType == null) {
						// The path follows the dataStoreHelper reference to its productName field.
						node.dbType = MATHelper.resolveValueString(snapshot.getObject(node.objectId), "dataStoreHelper.productName");
						if (node.dbType == null){
							node.dbType = "";
						}
					}

					return node.dbType;
				case 14 :
					if (node.statementCacheSize == null) {
						node.statementCacheSize = MATHelper.resolveValueInt(snapshot.getObject(node.objectId),"statementCacheSize");
						if (node.statementCacheSize == null){
							// -1 marks a cache size that could not be read, distinct from a real
							// zero.
							node.statementCacheSize = -1;
						}
					}
					return node.statementCacheSize;
				case 15 :
					if (node.connectionTimeout == null) loadInfo(node);
					return node.connectionTimeout;
				case 16 :
					if (node.maxHoldTime == null) loadInfo(node);
					return node.maxHoldTime;
			}

			// Indices outside 3 to 16 have no added value.
			return null;

		}

		/** Extracts the MAT Java datasource properties map on a need-only basis */
		private Map<String,String> getDataSourceProps(ConnectionFactoriesNode node)
			throws SnapshotException {

			// The map is built once per node and reused by both the Destination and DB User
			// columns.
			if (node.dataSourceProps == null) {
				Map<IObject,IObject> m = MATHelper.resolveMap((IObject)snapshot.getObject(node.objectId).resolveValue("dataSourceProperties"));
				if (m != null) {
					node.dataSourceProps = MATHelper.resolveMapWithStringKeysAndValues(m);
				}
				if (node.dataSourceProps == null) {
					// An empty map is used when the property object is absent or cannot be
					// converted, so callers can call get without a null check and receive null.
					node.dataSourceProps = new HashMap<String,String>(0);
				}
			}

			return node.dataSourceProps;
		}

		/** Loads some useful info from the connection pool object */
		private void loadInfo(ConnectionFactoriesNode node) throws SnapshotException {

			// currentConns is never null after a full run, so it serves as the done flag for all
			// the fields set here.
			if (node.currentConns != null) return; // already done
			
			// Set before the pool lookup so the hold time column shows 0, not null, when
			// connMgr.pm cannot be resolved.
			node.maxHoldTime = 0L;
			IObject pm = (IObject)snapshot.getObject(node.objectId).resolveValue("connMgr.pm");
			if (pm != null) {

				// populate the simple integer props
				node.currentConns = MATHelper.resolveValueInt(pm,"totalConnectionCount");
				node.currentWaiters = MATHelper.resolveValueInt(pm,"waiterCount");
				node.minPoolSize = MATHelper.resolveValueInt(pm, "minConnections");
				node.maxPoolSize = MATHelper.resolveValueInt(pm, "maxConnections");
				node.connectionTimeout = MATHelper.resolveValueInt(pm, "connectionTimeout");
				// The three counters start from one shared boxed zero; each increment rebinds the
				// field to a new Integer, so the sharing does not couple them.
				Integer integer = 0;
				node.countFree = integer;
				node.countShared = integer;
				node.countUnshared = integer;
				
				// generate pool state counts
				IObject mcwMap = (IObject)pm.resolveValue("mcToMCWMap");
				Map<IObject,IObject> map = MATHelper.resolveMap(mcwMap);
				// Hold times are measured against the dump's creation time, not the current clock,
				// so they describe the state at dump time.
				long dumpTime = MATHelper.getSnapshotCreationDate(snapshot).getTimeInMillis();
				for (Map.Entry<IObject,IObject> kv : map.entrySet()) {
					IObject mcwrapper = kv.getValue();
					Integer state = MATHelper.resolveValueInt(mcwrapper,"state");

					// Wrapper states 1, 2 and 3 are tallied into the free, potentially shared and
					// unshared counts; any other state is ignored.
					switch (state) {
						case 1 :
							node.countFree = node.countFree + 1;
							break;
						case 2 :
							node.countShared = node.countShared + 1;
							break;
						case 3 :
							node.countUnshared = node.countUnshared + 1;
							break;
					}
					long holdStart = MATHelper.resolveValueLong(mcwrapper,"holdTimeStart");
					// A holdTimeStart of zero or below is skipped; for example a dump taken at
					// 10,000 ms with holdTimeStart 7,500 gives 2,500 ms, and the largest such
					// value across all wrappers is kept.
					if (holdStart > 0){
						long holdTime = dumpTime - holdStart;
						if (holdTime > node.maxHoldTime) {
							node.maxHoldTime = holdTime;
						}
					}
				}
			}

			// If some objects are now NULL then something went wrong
			if (node.currentConns == null) node.currentConns = -1;
			// -1 in any of these columns shows the value could not be resolved, either because
			// connMgr.pm was missing or because the field read returned null.
			if (node.currentWaiters == null) node.currentWaiters = -1;
			if (node.minPoolSize == null) node.minPoolSize = -1;
			if (node.maxPoolSize == null) node.maxPoolSize = -1;
			if (node.connectionTimeout == null) node.connectionTimeout = -1;
			if (node.countUnshared == null) node.countUnshared = -1;
			if (node.countShared == null) node.countShared = -1;
			if (node.countFree == null) node.countFree = -1;
		}

	}

	/**
	 * Per-row cache of derived column values; each field stays null until first requested, and
	 * dataSourceProps holds the converted property map shared by two columns.
	 */
	class ConnectionFactoriesNode extends Node {
		String jndiName;
		Integer statementCacheSize;
		Integer maxPoolSize;
		Integer minPoolSize;
		Integer currentConns;
		Integer currentWaiters;
		Integer connectionTimeout;
		Integer countUnshared;
		Integer countShared;
		Integer countFree;
		Long maxHoldTime;
		String destination;
		String dbUser;
		String dbType;
		Map<String,String> dataSourceProps;

		public ConnectionFactoriesNode(int objectId, boolean firstLevel) {
			super(objectId, firstLevel);
		}
	}

}
