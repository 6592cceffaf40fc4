package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.deliveryService;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("JSM JDBC Connection Pool Info")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Share Service")
@CommandName("jsm_connection_pool")
@Help("JSM Connection Pool Information")
@Subject("com.cognos.jsmcommon.jdbc.ConnectionPool")
public class JSMJDBCConnectionPool implements IQuery {
	String[] title = new String[] { "Parameter", "Value" };
	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener monitor) throws Exception {

		SectionSpec results = new SectionSpec("JSM Common Connection Pools");

		createConnectionPoolInfo(results);

		return results;
	}

	private void createConnectionPoolInfo(SectionSpec results)
			throws SnapshotException, Exception {

		String className = "com.cognos.jsmcommon.jdbc.ConnectionPool";
		int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		List<String> title = new ArrayList<String>();
		boolean collectTiltle = true;
		if (objectIds != null) {
			for (int id : objectIds) {

				List<String> row = new ArrayList<String>();
				IObject conPool = snapshot.getObject(id);
				if (!MATHelper.isClassObject(conPool)) {

					String objectLink = MATHelper.getObjectHtmlLink(
							conPool.getObjectAddress(),
							MATHelper.toHex(conPool.getObjectAddress()));
					if (collectTiltle) {
						title.add("Address");
					}
					row.add(objectLink);
					IObject propsObj = MATHelper.resolveIObject(conPool,
							"m_props");

					// password entries are left out of the table
					final Map<String, String> props = MATHelper
							.resolveProperties(propsObj);
					for (Map.Entry<String, String> entry : props.entrySet()) {
						if (!"password".equalsIgnoreCase(entry.getKey())) {
							if (collectTiltle) {
								title.add(entry.getKey());
							}
							row.add(entry.getValue());
						}
					}

					if (collectTiltle) {
						title.add("m_maxCons");
					}
					row.add(String.valueOf(MATHelper.resolveValueInt(conPool,
							"m_maxCons")));
					if (collectTiltle) {
						title.add("m_minCons");
					}
					row.add(String.valueOf(MATHelper.resolveValueInt(conPool,
							"m_minCons")));

					IObject freeCon = MATHelper.resolveIObject(conPool,
							"m_freeConnections");
					IObject freeCons = MATHelper.resolveMapArray(freeCon);
					if (collectTiltle) {
						title.add("FreeConnections");
					}
					row.add(String.valueOf(MATHelper.getArraySize(freeCons)));
					IObject usedCon = MATHelper.resolveIObject(conPool,
							"m_usedConnections");
					IObject usedCons = MATHelper.resolveMapArray(usedCon);
					IObject usedConsList = MATHelper.resolveMapArray(usedCons);
					if (collectTiltle) {
						title.add("UsedConnections");
					}
					row.add(String.valueOf(MATHelper.getMapSize(usedConsList)));

					collectTiltle = false;
					COGNOSBIHelper.addRow(row, list);
				}
			}
		}
		if (list.size() > 0) {
			String[] titleArray = title.toArray(new String[title.size()]);
			results.add(new QuerySpec(
					"Delivery Service Connection Pool Information",
					new BITableResult(list, snapshot, false, titleArray)));
		} else {
			results.add(new QuerySpec("Detail", new TextResult(
					"No instance of " + className + " is found")));
		}

	}
}
