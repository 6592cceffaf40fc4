/*
 * Lists the nodes of a Cognos dispatcher cluster found in a heap snapshot, one table row per node
 * and service. execute first looks for a CVNMap instance whose root.key resolves. If one exists,
 * it builds the Cognos 8 table from every CVNMap instance; otherwise it builds the Cognos 10 table
 * from ClusterNodeView instances. The key left by that search picks both the builder and the
 * matching column titles, so the two always agree. Rows collect in one shared list, which becomes
 * a BITableResult or, when empty, a text message.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dispatcher;

import static java.util.Arrays.asList;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

@Name("Cluster Node Information")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Dispatcher")
@Help("Cluster Node Information\n\n")
@CommandName("cluster_node_information")
public class ClusterNodeView implements IQuery {

	@Argument
	public ISnapshot snapshot;

	/**
	 * When true, rows for retired Cognos 8 nodes are kept as well; when false, only nodes whose
	 * retired flag is false are listed. The Cognos 10 view ignores it.
	 */
	@Argument
	public boolean retiredOnly = false;

	/**
	 * Column titles for the rows built in produceC10ClusterView, in the order of the four values
	 * each row holds.
	 */
	private static final String clusterNodeViewTitle10[] = { "NodeID", "Services", "zombie", "Object" };
	/**
	 * Column titles for the rows built in produceC8ClusterView, in the same order as the six
	 * values of each row.
	 */
	private static final String clusterNodeViewTitle8[] = { "NodeID", "guid", "Services", "InProgressRequestCount", "Retired", "Object" };

	public IResult execute(IProgressListener listener) throws Exception {
		String className = "com.cognos.p2plb.model.CVNMap";
		int ids[] = COGNOSBIHelper.getObjectIDs(className, snapshot);
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		IObject key = null;
		if (ids != null) {
			// A CVNMap entry with a "root.key" marks the Cognos 8 layout; otherwise the Cognos 10 layout is used
			for (int i = 0; true; i++) {
				// Past the last id the loop falls through with key still null, because any
				// resolved key has already broken out; that is how the Cognos 10 branch is
				// reached. With ids [7, 9] and neither having root.key, i reaches 2 and
				// produceC10ClusterView runs.
				if (i < ids.length) {
					IObject o = snapshot.getObject(ids[i]);
					if (MATHelper.isClassObject(o)) {
						continue;
					}
					key = MATHelper.resolveIObjectRef(o, asList("root", "key"));
					if (key == null) {
						continue;
					}
				}
				if (key == null) {
					produceC10ClusterView(list);
				} else {
					produceC8ClusterView(list, ids);
				}
				break;
			}
		}
		SectionSpec results = new SectionSpec("Cluster Node View");

		if (list.size() > 0) {
			COGNOSBIHelper.indentationRemoval(list, 0);
			if (key == null) {
				results.add(new QuerySpec("Cluster Node View", new BITableResult(list, snapshot, false, clusterNodeViewTitle10)));
			} else {
				results.add(new QuerySpec("Cluster Node View", new BITableResult(list, snapshot, false, clusterNodeViewTitle8)));
			}
		} else {
			// Reached both when no CVNMap instance exists and when the chosen view yields no rows,
			// so the message names CVNMap in either case.
			results.add(new QuerySpec("Detail", new TextResult(new StringBuilder().append("No instance of ").append(className).append(" is found").toString())));
		}
		return results;
	}

	private void produceC8ClusterView(List<BITableResultData> list, int[] ids) throws SnapshotException {
		for (int i = 0; i < ids.length; i++) {
			IObject o = this.snapshot.getObject(ids[i]);
			if (o != null) {
				// Deduplication is per CVNMap entry. If its providerNames table holds two entries
				// keyed reportService, only the first gives a row, but another node can still list
				// reportService.
				List<String> dupServiceName = new ArrayList<String>();

				IObject key = MATHelper.resolveIObjectRef(o, asList("root", "key"));
				if (key != null) {
					String link = MATHelper.getObjectHtmlLink(o.getObjectAddress(), MATHelper.toHex(o.getObjectAddress()));
					// Read via root.value.my_cluster_view while the request count below is read
					// via root.value.node_view.
					Boolean retiredStatus = MATHelper.resolveValueRefBool(o, asList("root", "value", "my_cluster_view"), "retired");
					int inProgressRequestCount = MATHelper.resolveValueRefInt(o, asList("root", "value", "node_view"), "inProgressRequestCount");

					String nodeID = MATHelper.resolveValueString(key, "string_form");
					if (nodeID == null) {
						nodeID = MATHelper.resolveValueString(key, "toString");
					}
					String guid = MATHelper.resolveValueString(key, "guid");

					IObject value = MATHelper.resolveIObjectRef(o, asList("root", "value"));
					if (value == null) {
						value = MATHelper.resolveIObjectRef(o, asList("root", "values"));
					}
					IObject providerNames = MATHelper.resolveIObjectRef(value, asList("providerNames", "map", "table"));

					// Each outbound reference of the table is a candidate entry; the table's own
					// class is among them, which is why class objects are skipped below.
					List<NamedReference> Xref = providerNames.getOutboundReferences();
					for (NamedReference ref : Xref) {
						IObject pool = ref.getObject();
						if (!MATHelper.isClassObject(pool)) {
							String name = MATHelper.resolveValueString(pool, "key");
							if (dupServiceName.contains(name)) {
								continue;
							}
							dupServiceName.add(name);
							if ((retiredOnly) || (!retiredStatus)) {
								// Every row of one entry repeats its node ID, guid, request count,
								// retired flag and link; only the service name differs.
								COGNOSBIHelper.addRow(asList(new String[] { nodeID, guid, name, String.valueOf(inProgressRequestCount), retiredStatus.toString(), link }), list);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one row per service name of each ClusterNodeView instance; an instance with no
	 * service names adds no row.
	 */
	public void produceC10ClusterView(List<BITableResultData> list) throws Exception {
		String className = "com.cognos.p2plb.model.ClusterNodeView";
		int ids[] = COGNOSBIHelper.getObjectIDs(className, snapshot);
		for (int i = 0; i < ids.length; i++) {
			IObject o = this.snapshot.getObject(ids[i]);
			String link = MATHelper.getObjectHtmlLink(o.getObjectAddress(), MATHelper.toHex(o.getObjectAddress()));
			if (!MATHelper.isClassObject(o)) {
				boolean zombie;
				String nodeID;

				zombie = MATHelper.resolveValueBool(o, "zombie");
				nodeID = getNodeID(o);
				List<String> serviceNames = getServiceNames(o);
				for (String service : serviceNames) {
					COGNOSBIHelper.addRow(asList(new String[] { nodeID, service, Boolean.toString(zombie), link }), list);
				}
			}
		}
	}

	/**
	 * Follows node_view, then nodeid, and returns that object's toString field.
	 */
	private String getNodeID(IObject o) throws SnapshotException {
		IObject nv;
		IObject nid;
		String nodeID;
		nv = MATHelper.resolveIObject(o, "node_view");
		nid = MATHelper.resolveIObject(nv, "nodeid");
		nodeID = MATHelper.resolveValueString(nid, "toString");
		return nodeID;
	}

	// Service names are the non-empty keys of the providerNames map, read from its
	// element array or, failing that, from its "map.table"
	private List<String> getServiceNames(IObject o) throws SnapshotException {
		List<String> ret = new ArrayList<String>();
		IObject tableObj = null;
		IObject provideNames = MATHelper.resolveIObject(o, "providerNames");
		IObject names = MATHelper.resolveMapArray(provideNames);
		tableObj = MATHelper.resolveValueIObject(names, "elementData");
		if(tableObj==null) {
			tableObj = MATHelper.resolveIObjectRef(provideNames, asList("map", "table"));
		}
		if (tableObj != null) {
			List<NamedReference> list = tableObj.getOutboundReferences();
			for (NamedReference objRef : list) {
				IObject tableEntry = objRef.getObject();
				Object keyObj = tableEntry.resolveValue("key");
				if (keyObj != null) {
					String keyval = MATHelper.getDisplay(snapshot, keyObj);
					if ((keyval != null) && (!"".equalsIgnoreCase(keyval))) {
						ret.add(keyval);
					}
				}
			}
			return ret;
		}
		// Reached when neither elementData nor map.table resolves, giving an empty list and so no
		// rows for that node.
		return ret;
	}
}
