package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.deliveryService;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Monitor Service Information")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Share Service")
@Help("Monitor Service Information Summary")
@CommandName("mon_service")
public class MonitorServiceInfo implements IQuery {

	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener monitor) throws Exception {

		SectionSpec results = new SectionSpec("Monitor Service Capacity Summary");

		createResourceCapacityWorkerInfo(results);

		COGNOSBIHelper.createAllRunningReportServices(snapshot,results);

		return results;
	}

	private void createResourceCapacityWorkerInfo(SectionSpec results)
			throws SnapshotException, Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		String className = "com.cognos.monitor.capacity.ResourceCapacityWorker";
		int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);
		for (int id : objectIds) {
			try {
				IObject workder = snapshot.getObject(id);
				if (!MATHelper.isClassObject(workder)) {
					String objectLink = MATHelper.getObjectHtmlLink(workder
							.getObjectAddress(),
							MATHelper.toHex(workder.getObjectAddress()));
					String serviceName = MATHelper.resolveValueString(workder,
							"m_serviceName");
					int capacity = MATHelper.resolveValueInt(workder,
							"m_configuredCapacity");
					int interactiveCount = MATHelper.resolveValueInt(workder,
							"m_interactiveCount");
					String serverGroup = MATHelper.resolveValueString(workder,
							"m_serverGroup");
					IObject runningTask = MATHelper.resolveIObject(workder,
							"m_runningTasks");
					IObject runningTasks = MATHelper.resolveIObject(
							runningTask, "list");
					IObject array = MATHelper.resolveMapArray(runningTasks);
					COGNOSBIHelper.addRow(Arrays.asList(
							serviceName,
							String.valueOf(capacity),
							String.valueOf(interactiveCount),
							serverGroup,
							String.valueOf(MATHelper.getArraySize(array)),
							objectLink
							), list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (list.size() > 0) {
			String[] title = { "m_serviceName", "m_configuredCapacity",
					"m_interactiveCount", "m_serverGroup", "m_runningTasks",
					"Address" };
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Monitor Capacity Information",
					new BITableResult(list, snapshot, false, title)));
		}

	}

}
