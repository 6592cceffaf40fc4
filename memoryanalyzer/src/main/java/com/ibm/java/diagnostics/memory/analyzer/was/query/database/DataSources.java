/*
 * Lists every WSRdbDataSource instance, including subclasses as found by findObjects, as the top
 * level of an outgoing-references tree. Three extra columns give the JNDI name, the implementation
 * class and initialMaxPoolSize. Each extra value is resolved only when its cell is first asked for
 * and then cached on the node, so later requests for the same row skip the snapshot lookups.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.database;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Data Sources")
@Category("IBM Extensions/WebSphere Application Server/Database (JDBC)")
@Help("List data sources.\n\n")
public class DataSources extends BasePlugin
{
	public class DataSourcesOutgoingReferencesTree extends OutgoingReferencesTree
	{
		/**
		 * A null field here means the value has not been computed yet, not that it is absent.
		 */
		public class DataSourcesNode extends Node {
			public String JNDIName;
			public String ImplementationClass;
			public Integer initialMaxPoolSize;
			
			public DataSourcesNode(final int objectId, final boolean firstLevel)
			{
				super(objectId, firstLevel);
			}
		}

		public DataSourcesOutgoingReferencesTree(final ISnapshot snapshot, final int[] objectIds,
				final IProgressListener listener)
		throws SnapshotException
		{
			super(snapshot, objectIds, listener);
		}

		@Override
		protected Column[] getColumnsOverride(final IDecorator decorator)
		{
			return combineColumns(super.getColumnsOverride(decorator),
					new Column[] { new Column("JNDI Name", String.class), new Column("Implementation Class", String.class), new Column("initialMaxPoolSize", int.class) });
		}

		protected Object getColumnValueAdditional(final int columnIndex, final Node node)
		throws SnapshotException
		{
			DataSourcesNode nd = (DataSourcesNode)node;
			switch (columnIndex)
			{
			case 3:
				// A missing mcf or jndiName is stored as "" so the cell shows as blank and the
				// lookup is not repeated on later requests.
				if (nd.JNDIName == null) {
					IObject mcf = (IObject)snapshot.getObject(nd.objectId).resolveValue("mcf");
					if (mcf != null) {
						nd.JNDIName = MATHelper.resolveValueString(mcf, "jndiName");
					}
					if (nd.JNDIName == null) {
						nd.JNDIName = "";
					}
				}
				return nd.JNDIName;
			case 4:
				if (nd.ImplementationClass == null)
				{
					nd.ImplementationClass = MATHelper.resolveValueString(snapshot.getObject(nd.objectId), "dataSourceImplClass");
					if (nd.ImplementationClass == null) {
						nd.ImplementationClass = "";
					}
				}
				return nd.ImplementationClass;
			case 5:
				// When the path cannot be resolved the fallback caches -1, a non-null Integer, so
				// the lookup also runs only once for this column.
				if (nd.initialMaxPoolSize == null)
				{
					nd.initialMaxPoolSize = MATHelper.resolveValueIntFallback(snapshot.getObject(nd.objectId), "mcf.initialMaxPoolSize", -1);
				}
				return nd.initialMaxPoolSize;
			default:
				return null;
			}
		}

		protected Node createNode(final int id, final boolean isTopLevel)
		{
			// Every node the tree creates, top-level or child, is a DataSourcesNode, which the
			// cast in getColumnValueAdditional depends on.
			return new DataSourcesNode( id, isTopLevel );
		}
	}

	public IResult execute(final IProgressListener listener) throws Exception
	{
		final int[] wsRdsDataSourceObjects = findObjects(snapshot, "com.ibm.ws.rsadapter.spi.WSRdbDataSource");
				
		return new DataSourcesOutgoingReferencesTree(snapshot, wsRdsDataSourceObjects, listener);
	}
}
