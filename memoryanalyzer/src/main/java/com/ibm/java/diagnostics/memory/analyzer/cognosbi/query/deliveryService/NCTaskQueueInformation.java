/*
 * Builds a Memory Analyzer report that lists, for each service queue held by every
 * NCTaskQueueTable instance in the heap snapshot, the queue length, the newest and oldest entry
 * times and a link to the queue object. execute creates the report section and passes it to
 * createQueueDetailInformation. That method walks each instance's m_idQueues map, reads each map
 * value as a linked list and scans the dateEntered field of its entries. Rows collect in one
 * shared list and become a single table at the end.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.deliveryService;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Task Queue")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Share Service")
@Help("NC Task Queue")
@Subject("com.cognos.jsmcommon.tse.NCTaskQueueTable")
@CommandName("nc_task_queue")
public class NCTaskQueueInformation implements IQuery {

	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener monitor) throws Exception {
		SectionSpec results = new SectionSpec("Notice Cast Summary");
		createQueueDetailInformation(results);

		return results;
	}

	private void createQueueDetailInformation(SectionSpec results)
			throws SnapshotException, Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		String className = "com.cognos.jsmcommon.tse.NCTaskQueueTable";
		int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);
		for (int id : objectIds) {
			try {
				IObject workder = snapshot.getObject(id);
				// Class objects are skipped so that only instances are read for their m_idQueues
				// field.
				if (!MATHelper.isClassObject(workder)) {
					IObject queues = MATHelper.resolveIObject(workder,
							"m_idQueues");
					Map<IObject, IObject> quequeMap = MATHelper
							.resolveMap(queues);

					for (Map.Entry<IObject, IObject> entry : quequeMap
							.entrySet()) {
						IObject key = entry.getKey();
						// The map key is read through its value field to give the service name
						// shown in the first column.
						String service = MATHelper.resolveValueString(key,
								"value");
						IObject value = entry.getValue();
						String objectLink = MATHelper.getObjectHtmlLink(value
								.getObjectAddress(), MATHelper.toHex(value
								.getObjectAddress()));
						List<IObject> valueList = COGNOSBIHelper
								.resolveLinkedList(value);
						// Zero marks that no entry has been seen yet, so an empty queue leaves
						// both at zero, and zero is still formatted. For example, dateEntered
						// values 50, 20 and 80 give oldest 20 and youngest 80.
						long oldest = 0;
						long youngest = 0;
						for (IObject obj : valueList) {
							long dateEnterred = MATHelper.resolveValueLong(obj,
									"dateEntered");
							if (oldest == 0 || dateEnterred < oldest) {
								oldest = dateEnterred;
							}
							if (youngest == 0 || dateEnterred > youngest) {
								youngest = dateEnterred;
							}
						}
						COGNOSBIHelper
								.addRow(
										Arrays
												.asList(
														service,
														String
																.valueOf(valueList
																		.size()),
														COGNOSBIHelper
																.getTimeStringWithLocalTimeZone(
																		youngest,
																		snapshot),
														COGNOSBIHelper
																.getTimeStringWithLocalTimeZone(
																		oldest,
																		snapshot),
														objectLink
										), list);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When no rows were produced, no table is added and the section stays empty.
		if (list.size() > 0) {
			String[] title = { "Service", "Queue Length", "Youngest",
					"Oldest", "Address" };
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Notice Case Queue Information",
					new BITableResult(list, snapshot, false, title)));
		}

	}

}
