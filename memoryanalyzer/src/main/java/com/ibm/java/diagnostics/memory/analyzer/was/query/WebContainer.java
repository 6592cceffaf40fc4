/*
 * Builds the Web Container Analysis report from a heap snapshot in two sections. The first is a
 * one-row configuration table giving the channel write type. The second is a table with one row
 * per web application, found by walking virtual host, web group and web app objects through their
 * HashMap bucket arrays, along with session counts from each app's memory session store. When the
 * dump probably lacks memory contents, named fields cannot be read. getFieldObject then finds
 * linked objects by type among outbound references, and names are shown as "Not Available".
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.LinkableListResult;
import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.mat.SnapshotException;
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
import org.eclipse.mat.util.IProgressListener;

/**
 * The Eclipse Memory Analyzer annotations register this class as a query, setting its menu name,
 * category and help text.
 */
@Name("Web Container Analysis")
@Category("IBM Extensions/WebSphere Application Server")
@Help(
		"Provides information about loaded Web Applications\n\n")
public class WebContainer extends BasePlugin
{
	/**
	 * Injected by the Memory Analyzer query framework before execute runs; every lookup below goes
	 * through this snapshot.
	 */
	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener listener) throws Exception
	{
		// Initialize our result section ...
		SectionSpec result = new SectionSpec("Web Container Analysis");
		
		// Add a warning about missing memory contents to the result.
		boolean missingContents = false;
		// The same check decides, for the rest of execute, whether names and counts are read from
		// fields or replaced by "Not Available" and reference-walking counts.
		if (MATHelper.isProbablyMissingMemoryContents(snapshot))
		{
			missingContents = true;
			result.add(MATHelper.getPHDWarningSpec());
		}
		
		// First, populate summary table
		List<SimpleListItem> list = new ArrayList<SimpleListItem>();
		
		// If any channel has writeTypeSynch set, report the write type as sync.
		// Otherwise leave it as async.
		boolean channelWriteTypeAsync = true;
		// A missing or null writeTypeSynch leaves a channel counted as async. For three channels
		// with values true, null and false the result is "sync", and with no channels at all it
		// stays "async".
		int[] channelIds = findObjects(snapshot, "com.ibm.ws.webcontainer.channel.WCChannel");
		for (int channelId : channelIds)
		{
			IObject channel = snapshot.getObject(channelId);
			Boolean writeTypeSynch = MATHelper.resolveValueBool(channel, "writeTypeSynch");
			if (writeTypeSynch != null && writeTypeSynch)
				channelWriteTypeAsync = false;
		}
		
		// Report this info ...
		list.add(new SimpleListItem("com.ibm.ws.webcontainer.channelwritetype", channelWriteTypeAsync ? "async" : "sync"));
		result.add(new QuerySpec("WebContainer Configuration", SimpleListItem.createListResult(list)));
		
		// Second, populate details tables
		// Find all web applications in the dump
		int[] vHosts = getObjects("com.ibm.ws.webcontainer.VirtualHostImpl");
		// The configuration table has already been added, so a dump with no virtual hosts still
		// reports the write type, followed by a text notice instead of the details table.
		if (vHosts.length == 0)
		{
			result.add(new QuerySpec("No Web Applications Found", new TextResult("No web applications were found in the dump file.")));
		}
		else
		{
			List<WebAppTableData> apps = new ArrayList<WebAppTableData>();
			for (int i = 0; i < vHosts.length; i++)
			{
				// Resolve VirtualHost name
				IObject vHost = snapshot.getObject(vHosts[i]);
				// Without memory contents the name string cannot be resolved, so a placeholder is
				// used instead.
				String vHostName = !missingContents
						? ((IObject) vHost.resolveValue("name")).getClassSpecificName()
						: "Not Available";

				// WebGroups are contained in a VirtualHost -> Hashmap -> Hashmap$Entry[]
				// Each entry's "value" is the WebGroup
				IObject webGroupMap = getFieldObject(snapshot, vHost, "subElements", "java.util.HashMap");
				IObjectArray webGroups = (IObjectArray) getFieldObject(snapshot,
																	   webGroupMap,
																	   "elementData",
																	   "java.util.HashMap$Entry[]");
				// Each slot holds the address of a bucket's first HashMap$Entry, or 0 for an empty
				// bucket. Only the first entry of each bucket is followed here, not the rest of
				// its chain.
				long[] webGroupArray = webGroups.getReferenceArray();
				for (int j = 0; j < webGroupArray.length; j++)
				{
					if (webGroupArray[j] == 0)
						continue; // Has to have entry
					// Entries are stored by address, so the address is mapped to an object id
					// before the object is loaded.
					IObject webGroupKey = snapshot.getObject(snapshot.mapAddressToId(webGroupArray[j]));
					IObject webGroup = getFieldObject(snapshot,
													  webGroupKey,
													  "value",
													  "com.ibm.ws.webcontainer.webapp.WebGroupImpl");
					String webGroupName = !missingContents
							? ((IObject)webGroup.resolveValue("name")).getClassSpecificName()
							: "Not Available";
					
					// WebApps are stored in WebGroup -> Hashmap -> Hashmap$Entry[]
					IObject webAppsMap = getFieldObject(snapshot,
														webGroup,
														"subElements",
														"java.util.HashMap");
					IObjectArray webApps = (IObjectArray) getFieldObject(snapshot,
																		 webAppsMap,
																		 "elementData",
																		 "java.util.HashMap$Entry[]");
					long[] webAppsArray = webApps.getReferenceArray();
					for (int k = 0; k < webAppsArray.length; k++)
					{
						if (webAppsArray[k] == 0)
							continue; // Don't process empty entries
						// First get the TableEntry object, which has key and value
						IObject webAppKey = snapshot.getObject(snapshot.mapAddressToId(webAppsArray[k]));
						// Now, resolve value to WebAppImpl object
						IObject webApp = getFieldObject(snapshot,
														webAppKey,
														"value",
														"com.ibm.ws.webcontainer.webapp.WebAppImpl");
						String webAppName = !missingContents
								? ((IObject) webApp.resolveValue("applicationName")).getClassSpecificName()
								: "Not Available";
						
						// Session information
						IObject appSessionContext = getFieldObject(snapshot,
																   webApp,
																   "sessionCtx",
																   "com.ibm.ws.session.WsSessionContext");
						IObject sessionManager = getFieldObject(snapshot,
																appSessionContext,
																"_coreHttpSessionManager",
																"com.ibm.ws.session.ApplicationSessionManager");
						IObject sessionStore = getFieldObject(snapshot, 
															  sessionManager,
															  "_store",
															  "com.ibm.ws.session.store.memory.MemoryStore");
						IObject sessions = getFieldObject(snapshot,
														  sessionStore,
														  "_sessions",
														  "com.ibm.ws.session.store.memory.SessionSimpleHashMap");
						// With contents, currentSize is read directly. Without them, the count
						// comes from walking the map's entry objects in getHashMapSize.
						String currentSessions = !missingContents
								? ((Integer) sessions.resolveValue("currentSize")).toString()
								: Integer.toString(getHashMapSize(sessions));
						// The field name OverflowTabl is used only when contents exist. Without
						// them the first outbound HashMap is taken, whatever its field.
						IObject overflowTable = getFieldObject(snapshot,
															   sessions,
															   "OverflowTabl",
															   "java.util.HashMap");
						String overflowSessions = null;
						// When no overflow table is reachable, the app is reported as having no
						// overflow sessions.
						if (overflowTable != null)
						{
							overflowSessions = !missingContents
									? ((Integer) overflowTable.resolveValue("elementCount")).toString()
									: Integer.toString(getHashMapSize(overflowTable));
						}
						else
						{
							overflowSessions = "0";
						}

						// Now add to the result set ...
						apps.add(new WebAppTableData(webApp.getObjectId(),
													 "0x" + Long.toHexString(Long.valueOf(webApp.getObjectAddress())),
													 vHostName,
													 webGroupName,
													 !missingContents
													 	? ((IObject) webApp.resolveValue("loader")).getClassSpecificName()
													 	: "Not Available",
													 webAppName,
													 !missingContents
													 	? ((IObject) webApp.resolveValue("destroyed")).getClassSpecificName()
													 	: "Not Available",
													 currentSessions, overflowSessions));
					}
				}
			}
			
			// The listed names pick and order the table columns from WebAppTableData. objectId is
			// carried on each row but is not one of these columns.
			result.add(new QuerySpec(
					"Web Container Details",
					new LinkableListResult(
							WebAppTableData.class, apps,
							"address",
							"virtualHostName",
							"webGroupName",
							"webAppName",
							"loader",
							"destroyed",
							"currentSessions",
							"overflowSessions")));
		}
		return result;
	}

	/*
	 * This method traverses a HashMap by following references between its entries
	 * and returns the number of entries in it.
	 */
	private int getHashMapSize(IObject map)
	throws SnapshotException
	{
		// Counts non-empty buckets plus the entries chained behind them. For example, buckets [0,
		// A, 0, B] where A links to entry C give A=1, C=2 and B=3. Each chain step takes the first
		// outbound referent that extends HashMap$Entry, and the walk stops when none is found.
		int elementCount = 0;
		IObjectArray elements = (IObjectArray)findChild(map, "java.util.HashMap$Entry[]");
		for (long element : elements.getReferenceArray())
		{
			// Skip the empty buckets
			if (element == 0)
				continue;
			
			// We have a bucket with at least one entry
			elementCount++;

			// Cycle through the bucket looking for more entries.
			IObject elementObject = snapshot.getObject(snapshot.mapAddressToId(element));
			IObject nextElement = findChild(elementObject, "java.util.HashMap$Entry");
			while (nextElement != null)
			{
				elementCount++;
				nextElement = findChild(nextElement, "java.util.HashMap$Entry");
			}
		}
		return elementCount;
	}
	
	/*
	 * This method resolves a field by name through resolveValue when the dump has memory
	 * contents. Otherwise there is no field metadata, so it falls back to traversing the
	 * children of the object and finding a child matching the identified type.
	 */
	/* package */ IObject getFieldObject(ISnapshot snapshot, IObject object, String fieldName, String type)
	throws SnapshotException
	{
		boolean debug = false;

		// Here fieldName decides the result. In the fallback only type matters, and the first
		// matching referent wins, so an object with two children of the same type always yields
		// whichever comes first in the outbound reference list.
		if (!MATHelper.isProbablyMissingMemoryContents(snapshot))
		{
			IObject child = (IObject) object.resolveValue(fieldName);
			return child;
		}
		
		return findChild(object, type);
	}
	
	/*
	 * These helper methods are used by getFieldObject to find by reference
	 * in the case where we lack named links between objects 
	 */
	
	private IObject findChild(int objectId, String name)
	throws SnapshotException
	{
		// Loads the object for the id and delegates to the IObject overload.
		return findChild(snapshot.getObject(objectId), name);
	}
	
	private IObject findChild(IObject object, String name)
	throws SnapshotException
	{
		// Uses the plugin's snapshot field rather than a parameter. doesExtend also matches
		// subclasses of the named class, and the method returns null when no referent matches.
		for (int child : snapshot.getOutboundReferentIds(object.getObjectId()))
		{
			IObject childObj = snapshot.getObject(child);
			if (childObj.getClazz().doesExtend(name))
				return childObj;
		}
		return null;
	}
	
	// This is a simple helper method to gather objects
	private int[] getObjects(String className)
	throws SnapshotException
	{
		List<int[]> ids = new ArrayList<int[]>();
		// The true flag includes subclasses, so instances of every class extending className are
		// gathered.
		Collection<IClass> classesColl = snapshot.getClassesByName(className, true);
		if (classesColl != null)
		{
			for (IClass clz : classesColl)
			{
				int[] tempObjectArray = clz.getObjectIds();
				if (tempObjectArray != null && tempObjectArray.length > 0)
				{
					ids.add(tempObjectArray);
				}
			}
		}
		// No matching classes, or only classes without instances, yields an empty array rather
		// than null, so callers can check length.
		if (ids.size() == 0)
			return new int[0];
		// The per-class id arrays are concatenated. With classes of 3 and 2 instances, totalSize
		// is 5 and the second block is copied starting at offset 3.
		int totalSize = 0;
		for (int[] idlist : ids)
			totalSize += idlist.length;
		int[] objectArray = new int[totalSize];
		int offset = 0;
		for (int[] idlist : ids)
		{
			System.arraycopy(idlist, 0, objectArray, offset, idlist.length);
			offset += idlist.length;
		}
		
		return objectArray;
	}
	
	/**
	 * Row bean for the details table. Its getters are how LinkableListResult reads the column
	 * values named in execute.
	 */
	public class WebAppTableData
	{
		public int objectId;
		public String address;
		public String virtualHostName;
		public String webGroupName;
		public String webAppName;
		public String loader;
		public String destroyed;
		public String currentSessions;
		public String overflowSessions;
		
		/**
		 * The parameter order differs from the field order, with loader before webAppName, so
		 * callers must pass arguments in this order to avoid swapping the two columns.
		 */
		WebAppTableData(int objectId,
						String address,
						String virtualHostName,
						String webGroupName,
						String loader,
						String webAppName,
						String destroyed,
						String currentSessions,
						String overflowSessions)
		{
			this.objectId = objectId;
			this.address = address;
			this.virtualHostName = virtualHostName;
			this.webGroupName = webGroupName;
			this.webAppName = webAppName;
			this.loader = loader;
			this.destroyed = destroyed;
			this.currentSessions = currentSessions;
			this.overflowSessions = overflowSessions;
		}
		
		public int getObjectId()
		{
			return this.objectId;
		}
		
		public String getAddress()
		{
			return this.address;
		}
		
		public String getVirtualHostName()
		{
			return this.virtualHostName;
		}
		
		public String getWebGroupName()
		{
			return this.webGroupName;
		}
		
		public String getWebAppName()
		{
			return this.webAppName;
		}
		
		public String getLoader()
		{
			return this.loader;
		}
		
		public String getDestroyed()
		{
			return this.destroyed;
		}
		
		public String getCurrentSessions()
		{
			return this.currentSessions;
		}
		
		public String getOverflowSessions()
		{
			return this.overflowSessions;
		}
	}
	

}
