/*
 * Lists the JDBC connections each thread holds inside a local transaction. For every Thread,
 * execute reads its wsThreadLocals object, looks among that object's outbound referents for a
 * LocalTranCurrentImpl, and follows _coord._interposedSynchronizations as an ArrayList. Each
 * synchronization with an mcWrapper becomes a top-level node keyed by the thread id, carrying that
 * wrapper and the name read from pmiData.name. The nodes are then shown in an outgoing-references
 * tree that adds Connection and Datasource columns.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.database;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

@Name("Connections Held by Threads")
@Category("IBM Extensions/WebSphere Application Server/Database (JDBC)")
@Help("List each connection held by a thread\n\n")
public class ConnectionsHeldByThreads extends BasePlugin
{
	public class ConnectionsHeldOutgoingReferencesTree extends OutgoingReferencesTree
	{
		public ConnectionsHeldOutgoingReferencesTree(final ISnapshot snapshot, final List<Node> nodes,
				final IProgressListener listener)
		throws SnapshotException
		{
			// The superclass is given no object ids. The prebuilt node list then replaces its
			// inherited elements, so the top-level rows are exactly the nodes gathered in execute.
			super(snapshot, (int[]) null, listener);
			this.elements = nodes;
		}

		@Override
		protected Column[] getColumnsOverride(final IDecorator decorator)
		{
			return combineColumns(super.getColumnsOverride(decorator),
					new Column[] { new Column("Connection", IObject.class), new Column("Datasource", String.class) });
		}

		protected Object getColumnValueAdditional(final int columnIndex, final Node node)
		throws SnapshotException
		{
			// The cast holds because createNode is overridden below to build only this node type.
			// Child nodes created while expanding the tree leave Connection and DataSource null,
			// so their extra cells are empty.
			ConnectionHeldNode nd = (ConnectionHeldNode)node;
			switch (columnIndex)
			{
			// Index 3 maps to Connection and 4 to Datasource, the two columns appended in
			// getColumnsOverride. Any other index yields null.
			case 3: return nd.Connection;
			case 4: return nd.DataSource;
			}
			return null;
		}

		protected Node createNode(final int id, final boolean isTopLevel)
		{
			return new ConnectionHeldNode( id, isTopLevel );
		}
	}

	public class ConnectionHeldNode extends Node {
		/**
		 * Filled in execute after construction, and null for nodes the tree creates itself.
		 */
		public String DataSource;
		public IObject Connection;
		
		public ConnectionHeldNode(final int id, final boolean isTopLevel)
		{
			super(id, isTopLevel);
		}
	}

	public IResult execute(final IProgressListener listener) throws Exception
	{
		final List<SimpleListItem> list = new ArrayList<SimpleListItem>();
		final List<Node> nodes = new ArrayList<Node>();
		
		final int[] threadIds = findObjects(snapshot, "java.lang.Thread");
		listener.beginTask("Investigating Threads", threadIds.length);
		for (int threadId : threadIds)
		{
			final IObject thread = snapshot.getObject(threadId);
			// Threads without this field resolve to null and are skipped, though they still count
			// toward progress.
			final Object threadLocals = thread.resolveValue("wsThreadLocals");
			if (threadLocals != null)
			{
				final Map<String, IObject> threadLocalsMap = MATHelper.resolveOutboundReferences((IObject)threadLocals);
				for (IObject oValue : threadLocalsMap.values())
				{
					if ("com.ibm.ws.LocalTransaction.LocalTranCurrentImpl".equals(MATHelper.getClassName(oValue)))
					{
						IObject interposedSynchronizations = MATHelper.resolveIObject(oValue, "_coord._interposedSynchronizations");
						if (interposedSynchronizations != null)
						{
							IObject[] synchs = MATHelper.resolveArrayList(interposedSynchronizations);
							if (list != null)
							{
								for (IObject synch : synchs)
								{
									IObject mcWrapper = MATHelper.resolveIObject(synch, "mcWrapper");
									if (mcWrapper != null) {
										// A thread that holds several connections yields several
										// top-level nodes with the same thread id, one for each
										// mcWrapper.
										final ConnectionHeldNode node = new ConnectionHeldNode(threadId, true);
										nodes.add(node);
										node.Connection = mcWrapper;
										node.DataSource = MATHelper.resolveValueString(mcWrapper, "pmiData.name");
									}
								}
							}
						}
					}
				}
			}
			// Progress advances once per thread whether or not anything was found, matching the
			// total passed to beginTask.
			MATHelper.workedAnotherOne(listener, threadIds.length);
		}
		listener.done();

		return new ConnectionsHeldOutgoingReferencesTree(snapshot, nodes, listener);
	}
}
