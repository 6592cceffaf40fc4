/*
 * Lists every PullRemoteSender held by each NotificationService, in a reference tree with its
 * listener ID, type, MBean identifier and filter name. execute reads each service's
 * `remoteSenders` map, adds every sender object as a root, and records a filter canonical name per
 * sender in `names`. The inner tree class adds four columns. Each node fills those values lazily
 * on first request via ensure, which parses the recorded name into its `type` and
 * `mbeanIdentifier` parts.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.Map;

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
import org.eclipse.mat.util.IProgressListener;

/**
 * Determines what new listeners were created for remote notification.
 */
@Name("Remote Notification Senders")
@Category("IBM Extensions/Internal/WebSphere Application Server/JMX")
@Help("List information on all remote notification listeners (PullRemoteSender).\n\n")
public class RemoteNotificationSenders extends BasePlugin
{
	public class RemoteNotificationListenersOutgoingReferencesTree extends OutgoingReferencesTree
	{
		/**
		 * Sender object ID to a filter canonical name, built by execute before the tree is
		 * created.
		 */
		private HashMapIntObject<String> names;

		public RemoteNotificationListenersOutgoingReferencesTree(ISnapshot snapshot, int[] roots, IProgressListener listener, HashMapIntObject<String> names) throws SnapshotException
		{
			super(snapshot, roots, listener);
			this.names = names;
		}
		
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator)
		{
			// The four columns appended here are served at indices 3 to 6, in this order, by
			// getColumnValueAdditional.
			return combineColumns(super.getColumnsOverride(decorator), new Column[] {
					new Column("Listener ID", Long.class).noTotals(),
					new Column("Type", String.class),
					new Column("MBean Identifier", String.class),
					new Column("Filter Name", String.class) });
		}

		@Override
		protected Object getColumnValueAdditional(int columnIndex, Node node) throws SnapshotException
		{
			RemoteNotificationListenersNode nd = (RemoteNotificationListenersNode)node;
			// Called for every column request, but it only does work the first time, for any of
			// the four columns.
			nd.ensure();
			
			switch (columnIndex)
			{
				case 3:
					return nd.Id;
				case 4:
					return nd.Type;
				case 5:
					return nd.MBeanIdentifier;
				case 6:
					return nd.Name;
			}
			return null;
		}

		public class RemoteNotificationListenersNode extends Node
		{
			public Long Id;
			public String Name;
			public String Type;
			public String MBeanIdentifier;
			
			public RemoteNotificationListenersNode(int objectId, boolean firstLevel)
			{
				super(objectId, firstLevel);
			}
			
			public void ensure() throws SnapshotException
			{
				// Name doubles as the "already loaded" flag: it is set to a non-null value below,
				// so the body runs once per node.
				if (Name == null)
				{
					IObject obj = RemoteNotificationListenersOutgoingReferencesTree.this.snapshot.getObject(objectId);
					Id = MATHelper.resolveValueLong(obj, "_id.id");
					// Empty strings, not null, are shown for nodes with no recorded name,
					// including the child nodes of the tree.
					MBeanIdentifier = "";
					Type = "";
					Name = "";
					
					String name = names.get(objectId);
					if (name != null)
					{
						Name = name;
						// The canonical name is split into comma-separated key=value pairs. For
						// example, "mbeanIdentifier=Foo,type=Bar" gives MBeanIdentifier "Foo" and
						// Type "Bar"; other keys are ignored.
						for (String piece : name.split(","))
						{
							String[] subpieces = piece.split("=");
							String key = subpieces[0];
							String val = subpieces[1];
							
							if (key.equals("type"))
								Type = val;
							else if (key.equals("mbeanIdentifier"))
								MBeanIdentifier = val;
						}
					}
				}
			}
		}

		protected Node createNode(int objectId, boolean firstLevel)
		{
			return new RemoteNotificationListenersNode(objectId, firstLevel);
		}
	}
	
	public RemoteNotificationSenders()
	{
		
	}
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception
	{
		SetInt senders = new SetInt();
		HashMapIntObject<String> names = new HashMapIntObject<String>();
		
		for (int service : findObjects(snapshot, "com.ibm.ws.management.event.NotificationService"))
		{
			IObject serviceObj = snapshot.getObject(service);
			IObject remoteSenders = (IObject)serviceObj.resolveValue("remoteSenders");
			if (remoteSenders != null)
			{
				Map<IObject, IObject> map = MATHelper.resolveMap(remoteSenders);
				// A separate progress task is started and closed for each service's map.
				listener.beginTask("Processing " + map.size() + " remote senders", map.size());
				try
				{
					for (Map.Entry<IObject, IObject> kv : map.entrySet())
					{
						// Only the map's values are used; they are the sender objects shown as
						// roots.
						IObject pullRemoteSender = kv.getValue();
						int id = pullRemoteSender.getObjectId();
						senders.add(id);
						IObject filters = (IObject)pullRemoteSender.resolveValue("_filter.filters.c.map");
						if (filters != null)
						{
							Map<IObject, IObject> filtersMap = MATHelper.resolveMap(filters);
							for (Map.Entry<IObject, IObject> f : filtersMap.entrySet())
							{
								String name = MATHelper.resolveValueString(f.getKey(), "info.name._canonicalName");
								// When a sender has several filters with names, the last one
								// iterated wins, so only one name is kept per sender.
								if (name != null)
									names.put(id, name);
							}
						}
						
						MATHelper.workedAnotherOne(listener, map.size());
					}
				}
				finally
				{
					listener.done();
				}
			}
		}
		
		IResult result = new RemoteNotificationListenersOutgoingReferencesTree(snapshot, senders.toArray(), listener, names);
		return result;
	}
}
