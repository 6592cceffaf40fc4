package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.deliveryService;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.SnapshotException;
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
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Task Summary")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Share Service")
@Help("Cognos Delivery Service Task Summary")
@Subject("com.cognos.jsmcommon.tse.TaskRecord")
public class TaskSummary implements IQuery {

	@Argument
	public ISnapshot snapshot;
	HashMap<String, String> statusMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("10", "Pending");
			put("11", "Pending");
			put("12", "Executing");
			put("14", "Executing");
			put("13", "Suspended");
			put("15", "Waiting");
			put("20", "Succeeded");
			put("21", "Cancelled");
			put("22", "Failed");
			put("23", "Terminated");
			put("24", "Purged");
		}
	};

	public IResult execute(IProgressListener monitor) throws Exception {

		SectionSpec results = new SectionSpec("Task Summary in Delivery Service");

		createTaskSummaryInfo(results);

		return results;
	}

	private void createTaskSummaryInfo(SectionSpec results)
			throws SnapshotException, Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		String className = "com.cognos.jsmcommon.tse.TaskRecord";
		int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);
		if (objectIds != null) {
			for (int id : objectIds) {

				IObject workder = snapshot.getObject(id);
				if (!MATHelper.isClassObject(workder)) {

					String objectLink = MATHelper.getObjectHtmlLink(workder
							.getObjectAddress(),
							MATHelper.toHex(workder.getObjectAddress()));
					String taskID = MATHelper.resolveValueRefString(workder,
							Arrays.asList("taskID"), "uuid");
					int status = MATHelper.resolveValueRefInt(workder, Arrays
							.asList("status"), "id");
					String serviceName = MATHelper.resolveValueString(workder,
							"serviceName");
					String serviceGroup = MATHelper.resolveValueString(workder,
							"serviceGroup");
					Long timeStamp = MATHelper.resolveValueLong(workder,
							"timeStamp");
					String sdsInstanceID = MATHelper.resolveValueRefString(
							workder, Arrays.asList("sdsInstanceID"), "value");
					Long actualExecutionTime = MATHelper.resolveValueLong(
							workder, "actualExecutionTime");
					Long actualCompleteTime = MATHelper.resolveValueLong(
							workder, "actualCompleteTime");
					String accountPath = MATHelper.resolveValueRefString(
							workder, Arrays.asList("accountPath"), "value");
					String taskStoreID = MATHelper.resolveValueRefString(
							workder, Arrays.asList("taskStoreID"), "value");
					String ownerStoreID = MATHelper.resolveValueRefString(
							workder, Arrays.asList("ownerStoreID"), "value");
					String parentStoreID = MATHelper.resolveValueRefString(
							workder, Arrays.asList("parentStoreID"), "value");
					String objectClass = MATHelper.resolveValueRefString(
							workder, Arrays.asList("objectClass"), "value");
					String sts = statusMap.get(String.valueOf(status));
					if (sts == null) {
						sts = "NA";
					}
					COGNOSBIHelper.addRow(Arrays.asList(objectLink,
							taskID, sts, serviceName, serviceGroup,
							String.valueOf(timeStamp),
							String.valueOf(actualExecutionTime),
							String.valueOf(actualCompleteTime), sdsInstanceID,
							accountPath, taskStoreID, ownerStoreID,
							parentStoreID, objectClass), list);
				}
			}
		}
		if (list.size() > 0) {
			String[] title = { "objectLink", "taskID", "status", "serviceName",
					"serviceGroup", "timeStamp", "actualExecutionTime",
					"actualCompleteTime", "sdsInstanceID", "accountPath",
					"taskStoreID", "ownerStoreID", "parentStoreID",
					"objectClass" };
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Detail Tasks", new BITableResult(list,
					snapshot, false, title)));

		} else {
			results.add(new QuerySpec("Detail", new TextResult(
					"No instance of " + className + " is found")));

		}

	}

}
