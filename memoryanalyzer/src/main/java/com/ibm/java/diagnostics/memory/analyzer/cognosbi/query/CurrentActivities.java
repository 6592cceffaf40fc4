/*
 * Builds a report of the threads in a heap snapshot and what each one was doing when the dump was
 * taken. execute gets thread objects and their start times from the helper. collectAllActivities
 * then reads each thread's request text and parses it as XML to get session, request,
 * conversation, user and operation values. For each thread it adds one table row, an operation
 * name for the summary and a retained-heap entry. execute passes the operation list and heap map
 * to the helper to build summary sections, adds the detail table, and falls back to a single
 * reason row when no section was added.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.SearchResultValuePair;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
import org.w3c.dom.Document;

/**
 * The fields marked as arguments are filled in by the query framework before execute runs, and the
 * defaults below apply when the user changes nothing.
 */
@Name("Current Activities")
@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@Help("Currrent Activities")
@CommandName("current_activities")
public class CurrentActivities implements IQuery {
	@Argument
	public ISnapshot snapshot;
	/**
	 * When true, collectAllActivities drops any row whose link text does not contain "runnable".
	 */
	@Argument(isMandatory = true)
	public boolean runnableOnly = false;
	/**
	 * Passed to the request lookup, and also picks whether the request link points to
	 * "original_request" or "current_request".
	 */
	@Argument(isMandatory = true)
	public boolean regularRequest = true;
	/**
	 * Largest number of characters kept when the escaped raw request text is used as the
	 * operation.
	 */
	@Argument(isMandatory = true)
	public int soap_TruncationLength = 300;
	/**
	 * Handed to the helper together with the thread map; after that call, only the thread map is
	 * read in this class.
	 */
	HashSet<String> knownThreads = new HashSet<String>();
	private List<String> unknownThreadClasses = new ArrayList<String>();

	public IResult execute(IProgressListener listener) throws Exception {
		long startTime = System.currentTimeMillis();
		List<String> operationSummary = new ArrayList<String>();
		List<BITableResultData> operatoinDetail = new ArrayList<BITableResultData>();
		HashMap<IObject, BigInteger> runThreads = new HashMap<IObject, BigInteger>();
		COGNOSBIHelper.getAllThreadObjects(snapshot, knownThreads, unknownThreadClasses, runThreads);
		// The dump creation time is the baseline that every thread's elapsed time is measured
		// against.
		long baselineTimeStamp = COGNOSBIHelper.getDumpCreateTime(snapshot);
		HashMap<IObject, Long> heapUsage = new HashMap<IObject, Long>();
		collectAllActivities(operationSummary, heapUsage,operatoinDetail, runThreads,baselineTimeStamp, listener);
		String sectionName = "Current Activities";
		SectionSpec results = new SectionSpec(sectionName);
		String detailSectionName = "Activity Detail";
		COGNOSBIHelper.generateActivitiesSummary(results,operationSummary, snapshot);
		COGNOSBIHelper.topMemoryUsageSummary(results, heapUsage, snapshot, listener);
		String[] operationDetailTitle = { "SessionID (Trusted Value)", "RequestID", "converstationID", "Username",
				"StartTime", "Elapsed Time (ms)", "Thread Info", "Operation", "OperationPath", "Retained Heap" };
		generateActivityDetail(results,operationDetailTitle,operatoinDetail,detailSectionName);
		// Checked only after the summary, heap and detail steps have each had a chance to add a
		// section, so the reason row appears only when all three added nothing.
		if (results.getChildren().size() == 0) {
			String[] NofoundTitleTitle = { "ID", "Description" };
			List<BITableResultData> list = new ArrayList<BITableResultData>();
			COGNOSBIHelper.addRow(Arrays.asList(new String[] {"Reason", "No activities found, contact Cognos Support" }), list);
			results.add(new QuerySpec(detailSectionName, new BITableResult(list, snapshot, NofoundTitleTitle)));
		}
		long endTime = System.currentTimeMillis();
		long elapsedTime = endTime - startTime;
		// The section's title is renamed last so it carries the whole run time, including building
		// the report.
		results.setName(sectionName + " (elapsed " + String.valueOf(elapsedTime) + " ms)");		
		return results;
	}

	/**
	 * The table is added only when there are rows, which lets execute detect an empty report by
	 * its child count.
	 */
	private void generateActivityDetail(SectionSpec sectionSpec,
			String[] title, 
			List<BITableResultData> operatoinDetail,
			String detailSectionName) throws SnapshotException {
		if (operatoinDetail.size()>0){
		 	sectionSpec.add(new QuerySpec(detailSectionName,new BITableResult(operatoinDetail, snapshot,title)));	
		}
		
	}

	private void collectAllActivities(List<String> retSummary,
			HashMap<IObject, Long> heapUsage, 
			List<BITableResultData> allActivities,
			HashMap<IObject, BigInteger> longRuntrheads, 
			long baselineTimeStamp, IProgressListener listener)
			throws Exception {
		BIRuleLibrary.getInstance(snapshot).clearPerfNumbers();
		// Rows with no positive elapsed time are kept apart and added after the loop, so timed
		// threads come first in the table.
		List<BITableResultData> allActivitiesZeroTimeRecord = new ArrayList<BITableResultData>();
		for (IObject object : longRuntrheads.keySet()) {
			try {
				SearchResultValuePair soapObject = null;
				if (!MATHelper.isClassObject(object)) {
					String soapRequest = null;
					soapObject = BIRuleLibrary.getRequest(snapshot, object,regularRequest);
					if (soapObject != null && soapObject.text != null) {
						soapRequest = soapObject.text;
					}
					// A thread with no recorded start time is treated as starting at zero, which
					// gives an elapsed time of 0 and a start time of "NA".
					BigInteger startTime_ = longRuntrheads.get(object);
					if (startTime_ == null) {
						startTime_ = BigInteger.ZERO;
					}
					long elapsedTime = 0;
					// For example, a baseline of 1,000,000 and a start of 990,000 give 10,000 ms.
					if (startTime_.longValue() > 0L) {
						elapsedTime = baselineTimeStamp - startTime_.longValue();
					}
					// "NA" marks a value that was not found, and the checks below compare against
					// it without regard to case.
					String trusted = "NA";
					String session = "NA";
					String requestID = "NA";
					String converstationID = "NA";
					String operation = "NA";
					String operationPath = "NA";
					String username = "NA";
					Document doc = null;
					// If the request cannot be parsed, or parsing gives no document, the escaped
					// and truncated raw request becomes the operation.
					if (soapRequest != null) {
						try {
							doc = COGNOSBIHelper.getDOM(soapRequest);
							if (doc != null) {
								trusted = COGNOSBIHelper.getTextContent(doc,
										"trustedValue");
								session = COGNOSBIHelper.getTextContent(doc,
										"sessionContext");
								requestID = COGNOSBIHelper.getTextContent(doc,
										"requestContext");
								converstationID = COGNOSBIHelper
										.getNestedTextContent(doc, Arrays.asList("conversationContext","id"));

								if ("NA".equalsIgnoreCase(trusted)
										&& "NA".equalsIgnoreCase(session)
										&& "NA".equalsIgnoreCase(requestID)) {
									// this is the only chance we are trying to
									// find request ID from tracking instead of
									// from soap
									SearchResultValuePair trackingObject = BIRuleLibrary
											.getTrackingInfo(snapshot, object);
									if(trackingObject.text !=null){
										HashMap<String, String> trackingInfo = COGNOSBIHelper
										.getTrackingInfo(trackingObject.text);
										// Each tracking key replaces its value only when that key
										// is present, so missing keys stay "NA".
										if (trackingInfo.containsKey("trustedValue")) {
											trusted = trackingInfo.get("trustedValue");
										}
										if (trackingInfo.containsKey("sessionContext")) {
											session = trackingInfo.get("sessionContext");
										}
										if (trackingInfo.containsKey("requestContext")) {
											requestID = trackingInfo.get("requestContext");
										}
									if (trackingInfo.containsKey("conversationContext")) {
										converstationID = trackingInfo.get("conversationContext");
									}	
									}
									
								}
								operationPath = COGNOSBIHelper.resolveOperationPath(doc);
								operation = COGNOSBIHelper.resolveOperation(doc);
								// Falls back to the raw request only when no operation was
								// resolved and the request text is not empty.
								if ("NA".equalsIgnoreCase(operation)&& !"".equalsIgnoreCase(soapRequest)) {
									operation = encodingAndTruncate(soapRequest);
								}
								username = COGNOSBIHelper
										.getUsername(doc, snapshot, object);
							} else {
								operation = encodingAndTruncate(soapRequest);
							}
						} catch (Exception e) {
							operation = encodingAndTruncate(soapRequest);
						}
					}else{
						soapRequest="";
					}
					// Only the first 30 characters of the trusted value reach the merged column.
					if (trusted.length() > 30) {
						trusted = trusted.substring(0, 30);
					}
					// Added before the link filters below, so threads that are skipped later still
					// count in the operation summary.
					retSummary.add(operation);// collect operations for the summary
					String startTime = "NA";
					if (startTime_.longValue() > 0L) {
						startTime = COGNOSBIHelper.getTimeStringWithLocalTimeZone(startTime_.longValue(), snapshot);
					}
					// For example, session S1 with trusted T gives "S1(T)", trusted T alone gives
					// "(T)", and session S1 alone gives "S1".
					String mergedSessionTrustValue = "NA";
					if(!"NA".equalsIgnoreCase(session) && "NA".equalsIgnoreCase(trusted)){
						mergedSessionTrustValue =session;
					}else if("NA".equalsIgnoreCase(session) &&!"NA".equalsIgnoreCase(trusted)){
						mergedSessionTrustValue ="("+trusted+")";
					}else if("NA".equalsIgnoreCase(session) &&"NA".equalsIgnoreCase(trusted)){
						mergedSessionTrustValue ="NA";
					}else{
						mergedSessionTrustValue =session+"("+trusted+")";
					}
					// Tracking and request links are added only when there is request text.
					String trackingSoapLink = "";
					if(soapRequest!=null && !"".equalsIgnoreCase(soapRequest)){
					if(regularRequest){
						trackingSoapLink = "("+ COGNOSBIHelper.getCognosHtmlLink(
								"Tracking", "Tracking_Info", object)+ "," 
								+ COGNOSBIHelper.geCognosSoapHtmlLink("Request", "original_request", object)+")";						
					}else{
						trackingSoapLink = "(" + COGNOSBIHelper.getCognosHtmlLink(
								"Tracking", "Tracking_Info", object)+ "," 
								+ COGNOSBIHelper.geCognosSoapHtmlLink("Request", "current_request", object)+")";
					}
				}
					String link = COGNOSBIHelper.getThreadStackLink(object, snapshot,
							listener) + trackingSoapLink;
					// An empty link means there is no stack link and no request links.
					if (link.length() == 0) {
						continue;// no stack information, better not show it
					}
					// This is a plain substring test on the combined link text.
					if (runnableOnly && !link.contains("runnable")) {
						continue;
					}
					// heap usage
					long retainedHeap =  snapshot.getRetainedHeapSize(object.getObjectId());
					// Only threads that pass both filters get a heap-usage entry for the
					// top-memory summary.
					heapUsage.put(object, new Long(retainedHeap));
					
					String retainedHeapSize = String.valueOf(retainedHeap);
					// 200 * 1024 * 1024 is 209,715,200 bytes; a larger retained heap is shown in
					// red.
					if(retainedHeap>(200*1024*1024)){
						retainedHeapSize = "<FONT COLOR=\"#FF0000\">"+String.valueOf(retainedHeap)+"</font>";
					}
					// Elapsed times over 30,000 ms are shown in red; a time of zero or less sends
					// the row to the list that is added at the end.
					if (elapsedTime > 0L) {
						String elapsedTimeStr = String.valueOf(elapsedTime);
						if(elapsedTime>30000L){
							elapsedTimeStr  = "<FONT COLOR=\"#FF0000\">"+elapsedTimeStr+"</FONT>";						
						}
						COGNOSBIHelper.addRow(Arrays.asList(new String[] {mergedSessionTrustValue,requestID, converstationID,username, startTime, elapsedTimeStr,link, operation, operationPath,retainedHeapSize}), allActivities);
					} else {
						COGNOSBIHelper.addRow(
								Arrays.asList(new String[] {mergedSessionTrustValue, requestID, converstationID,username, startTime,String.valueOf(elapsedTime), link, operation, operationPath,retainedHeapSize }),
								allActivitiesZeroTimeRecord);
					}
				} else {
					// A class object in the thread map is skipped, and the scan carries on with the
					// remaining threads.
					continue;
				}
			} catch (NullPointerException ne) {
				// A failure on one thread is printed to standard output, and the loop goes on with
				// the next thread.
				System.out.println(object.getDisplayName());

			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());

			}
		}
		for (BITableResultData rec : allActivitiesZeroTimeRecord) {
			allActivities.add(rec);
		}
	}

	
	// escape angle brackets and truncate to the configured length
	private String encodingAndTruncate(String soapRequest) {
		if (soapRequest.contains(">")) {
			soapRequest = soapRequest.replace(">", "&gt;");
		}
		if (soapRequest.contains("<")) {
			soapRequest = soapRequest.replace("<", "&lt;");
		}

		// Truncation happens after escaping, so each "&lt;" or "&gt;" uses four characters of the
		// limit.
		if (soapRequest.length() > soap_TruncationLength) {
			soapRequest = soapRequest.substring(0, soap_TruncationLength);
		}
		return soapRequest;
	}
}
