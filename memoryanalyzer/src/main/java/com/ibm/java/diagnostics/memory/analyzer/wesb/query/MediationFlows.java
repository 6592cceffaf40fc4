/*
 * Builds an HTML report of the mediation flows returned by WESBUtils.getMediationFlows, keyed by
 * flow name. A summary table lists each flow with its count and heap sizes, and each name links to
 * an anchor placed at the start of that flow's own section. processFlowObject renders each section
 * as a heap breakdown table followed by per-operation request and response flow text. A snapshot
 * probably missing memory contents still gets the full report, preceded by a warning.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.WESBHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.SIBXMediationFlowObject;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.Table;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
import org.eclipse.mat.util.IProgressListener;

@Name("WESB Mediation Flows")
@Category(WESBHelper.WESB_CATEGORY)
@Help(
	"Provides overview information about the WebSphere Enterprise Service Bus Mediation Flows\n\n" //$NON-NLS-1$
)
public class MediationFlows implements IQuery {
	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener progressListener) throws Exception {

		SectionSpec result = new SectionSpec("WESB - Mediation Flows"); //$NON-NLS-1$
		boolean isSystemDump = !MATHelper.isProbablyMissingMemoryContents(snapshot);

		if (!isSystemDump) {
			result.add(MATHelper.getPHDWarningSpec());
		}
		
		HashMap<String, SIBXMediationFlowObject> flowObjectMap = WESBUtils.getMediationFlows(snapshot);
		// Null and empty are both treated as no flows, giving a single message section instead of
		// an empty table.
		if (flowObjectMap == null || flowObjectMap.isEmpty()) {
			StringBuilder html = new StringBuilder();
			html.append("<p>No Mediation Flows were identified.");
			result.add(new QuerySpec("Mediation Flow Information", new TextResult(html.toString(), true)));
			return result;
		}
 
		Table mediationFlowTable = new Table(new String[]{"Component","Count","Used Heap","Retained Heap"}, Table.ALTERNATE);
		List<String> flowObjectList = new ArrayList<String>(flowObjectMap.keySet());
		// Keys sort in String natural order, which is case-sensitive with uppercase first. The
		// same sorted list drives both the summary rows and the detail sections, so they appear in
		// matching order.
		Collections.sort(flowObjectList);
		for (String flowName : flowObjectList){
			// The href here and the anchor added in the section loop are both built from
			// getName(), so each link jumps to its flow's section as long as names are unique.
			mediationFlowTable.addRow(
					new String[]{
							"<a href=\"#" + flowObjectMap.get(flowName).getName() + "\">" + flowObjectMap.get(flowName).getName() + "</a>",
							"" +  flowObjectMap.get(flowName).count,
							WESBUtils.makeHumanReadable(flowObjectMap.get(flowName).usedHeap),
							WESBUtils.makeHumanReadable(flowObjectMap.get(flowName).getRetainedHeap())
					}
			);
		}
		result.add(new QuerySpec("Mediation Flow Information", new TextResult(mediationFlowTable.toString(), true)));
		
		for (String flowName : flowObjectList){
			SIBXMediationFlowObject currentFlowObject = flowObjectMap.get(flowName);
			result.add(new QuerySpec(flowName, new TextResult("<a name=\"" + currentFlowObject.getName() + "\">" + "</a>" + processFlowObject(currentFlowObject), true)));
		}
		
		return result;
	}

	/**
	 * Returns the HTML body of one flow section. A highlighted table's first row holds the flow
	 * totals labelled application:module, followed by Request, Response and Error rows with their
	 * own used and retained heap and a blank count cell. All request operations are appended
	 * before all response operations, each as a bold heading followed by the text getRequestFlow
	 * or getResponseFlow returns for that operation name.
	 */
	private String processFlowObject(SIBXMediationFlowObject currentFlowObject) {
		StringBuilder result = new StringBuilder();
		Table flowObjectTable = new Table(new String[]{"Component","Count","Used Heap","Retained Heap"}, Table.HIGHLIGHT);
		flowObjectTable.addRow(
				new String[]{
						currentFlowObject.applicationName + ":" + currentFlowObject.moduleName,
						currentFlowObject.count + "",
						WESBUtils.makeHumanReadable(currentFlowObject.usedHeap),
						WESBUtils.makeHumanReadable(currentFlowObject.retainedHeap)
				}
		);
		
		// The &nbsp; padding indents the sub-flow rows under the totals row, since HTML collapses
		// plain spaces.
		flowObjectTable.addRow(
				new String[]{
						"&nbsp;&nbsp;&nbsp;Request Flow",
						 "",
						WESBUtils.makeHumanReadable(currentFlowObject.requestUsedHeap),
						WESBUtils.makeHumanReadable(currentFlowObject.requestRetainedHeap)
				}
		);
		
		flowObjectTable.addRow(
				new String[]{
						"&nbsp;&nbsp;&nbsp;Response Flow",
						 "",
						WESBUtils.makeHumanReadable(currentFlowObject.responseUsedHeap),
						WESBUtils.makeHumanReadable(currentFlowObject.responseRetainedHeap)
				}
		);
		
		flowObjectTable.addRow(
				new String[]{
						"&nbsp;&nbsp;&nbsp;Error Flow",
						 "",
						WESBUtils.makeHumanReadable(currentFlowObject.errorUsedHeap),
						WESBUtils.makeHumanReadable(currentFlowObject.errorRetainedHeap)
				}
		);
				
		result.append(flowObjectTable.toString());
		for (String operation : currentFlowObject.getRequestOperations()){
			result.append("<br/><p><b>Operation " + operation + " Request Flow:</b><br/>" + currentFlowObject.getRequestFlow(operation));
		}
		for (String operation : currentFlowObject.getResponseOperations()){
			result.append("<br/><p><b>Operation " + operation + " Response Flow:</b><br/>" + currentFlowObject.getResponseFlow(operation));
		}
		return result.toString();
	}

}
