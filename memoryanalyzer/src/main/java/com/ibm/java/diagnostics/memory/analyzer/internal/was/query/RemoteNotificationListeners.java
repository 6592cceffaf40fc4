/*
 * Lists the listener objects registered with each PullRemoteReceiver, along with what they
 * reference, and shows each one's receiver ID next to it. execute walks the listener array of
 * every receiver and collects each element's `_listener` object as a root. It also records which
 * receiver each listener came from in `parents`. That map is handed to the inner tree class, which
 * reads it lazily when the extra column is drawn. The map must therefore be fully built before the
 * tree is constructed.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.HashMapIntObject;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

/**
 * Determines what new listeners were created for remote notification.
 */
@Name("Remote Notification Listeners")
@Category("IBM Extensions/Internal/WebSphere Application Server/JMX")
@Help("List information on all remote notification listeners (PullRemoteReceiver).\n\n")
public class RemoteNotificationListeners extends BasePlugin
{
	public class RemoteNotificationListenersOutgoingReferencesTree extends OutgoingReferencesTree
	{
		/**
		 * Maps a listener object ID to the object ID of the receiver it was found under; shared
		 * with and filled by execute.
		 */
		private HashMapIntObject<Integer> parents;
		
		public RemoteNotificationListenersOutgoingReferencesTree(ISnapshot snapshot, int[] roots, IProgressListener listener, HashMapIntObject<Integer> parents) throws SnapshotException
		{
			super(snapshot, roots, listener);
			this.parents = parents;
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator)
		{
			// Appends one column after the base tree's columns; getColumnValueAdditional serves it
			// at index 3.
			return combineColumns(super.getColumnsOverride(decorator), new Column[] { new Column("Listener ID", Long.class).noTotals() });
		}
		
		@Override
		protected Object getColumnValueAdditional(int columnIndex, Node node) throws SnapshotException
		{
			RemoteNotificationListenersNode nd = (RemoteNotificationListenersNode)node;
			
			switch (columnIndex)
			{
				case 3:
				{
					// The ID is resolved once per node and cached in the node, so redrawing the
					// table doesn't re-read the heap.
					if (nd.Id == null)
					{
						IObject receiver = snapshot.getObject(parents.get(nd.objectId));
						nd.Id = MATHelper.resolveValueLong(receiver, "id.id");
						// A receiver with no resolvable `id.id` shows 0. Caching 0 instead of null
						// also stops the lookup from repeating.
						if (nd.Id == null)
							nd.Id = 0L;
					}
					return nd.Id;
				}
			}
			return null;
		}
		
		public class RemoteNotificationListenersNode extends Node
		{
			/**
			 * Cached listener ID; null until first requested, 0 when unresolvable.
			 */
			public Long Id;
			
			public RemoteNotificationListenersNode(int objectId, boolean firstLevel)
			{
				super(objectId, firstLevel);
			}
		}
		
		/**
		 * Makes the base tree build nodes of the subclass, so the cast in getColumnValueAdditional
		 * holds.
		 */
		protected Node createNode(int objectId, boolean firstLevel)
		{
			return new RemoteNotificationListenersNode(objectId, firstLevel);
		}
	}
	
	public RemoteNotificationListeners()
	{
		
	}
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception
	{
		SetInt receivers = new SetInt();
		HashMapIntObject<Integer> parents = new HashMapIntObject<Integer>();
		
		int[] receiverIds = findObjects(snapshot, "com.ibm.ws.management.event.PullRemoteReceiver");
		
		try
		{
			listener.beginTask("Analyzing " + receiverIds.length, receiverIds.length);
			
			for (int receiver : receiverIds)
			{
				IObject receiverObj = snapshot.getObject(receiver);
				// Resolves to the backing array of the delegate's listener list. A receiver
				// without one is skipped but still counted for progress.
				IObject listeners = (IObject)receiverObj.resolveValue("delegate.listeners.elementData");
				if (listeners != null)
				{
					Iterable<NamedReference> refs = listeners.getOutboundReferences();
					for (NamedReference ref : refs)
					{
						IObject obj = ref.getObject();
						// An array's outbound references include its class object, which has no
						// `_listener` field, so class references are skipped.
						if (!snapshot.isClass(ref.getObjectId()))
						{
							IObject o = (IObject)obj.resolveValue("_listener");
							if (o != null)
							{
								receivers.add(o.getObjectId());
								// If one listener appears under several receivers, the later
								// receiver overwrites the earlier one, and the column shows that
								// receiver's ID.
								parents.put(o.getObjectId(), receiver);
							}
						}
					}
				}
				MATHelper.workedAnotherOne(listener, receiverIds.length);
			}
		}
		finally
		{
			// Closes the progress task even if heap access throws part-way through.
			listener.done();
		}
		
		IResult result = new RemoteNotificationListenersOutgoingReferencesTree(snapshot, receivers.toArray(), listener, parents);
		return result;
	}
}
