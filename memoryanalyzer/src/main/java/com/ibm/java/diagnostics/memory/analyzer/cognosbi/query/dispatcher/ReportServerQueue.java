/*
 * Builds an Eclipse MAT report section, "Dispatcher Queue Summary", describing Cognos dispatcher
 * queue objects found in a heap snapshot. execute calls three builders in a fixed order. Each
 * builder looks up instances by class name with COGNOSBIHelper.getObjectIDs, skips class objects,
 * reads fields through MATHelper and adds one row per instance. It then adds either a
 * BITableResult table or a TextResult saying no instance was found. The injected snapshot field is
 * the only state they share, so it must be set before execute runs.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dispatcher;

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
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

@CommandName("disp_server_queue")
@Help("Cognos Dispatcher Queue Information")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Dispatcher")
@Name("Dispatcher Queue")
public class ReportServerQueue<InstanceImpl> implements IQuery {
	
	/**
	 * Filled in by MAT as the query argument, and read by every builder and by getIntervalTimer.
	 */
	@Argument
	public ISnapshot snapshot;

	public ReportServerQueue() {
	}

	@Override
	public IResult execute(IProgressListener arg0) throws Exception {
		// The sub-sections appear in the report in the order the three builders below are called.
		SectionSpec results = new SectionSpec("Dispatcher Queue Summary");

		createDispatcherQueueInfo(results);
		
		createDispatcherAsyncMapInfo(results);
		
		createDispatcherInteractiveReportExecutingRequests(results);
		
		return results;
	}

	
	/**
	 * Lists every ReportServerQueue with its process name and the size of its request queue.
	 * @param results section the table is added to
	 */
	private void createDispatcherQueueInfo(SectionSpec results) throws Exception{
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		
		String className = "com.cognos.pogo.reportservice.ReportServerQueue";
		
		// A null result is treated like an empty one, so the section falls through to the "No
		// instance" text.
		int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);

		if (objectIds != null){
			for (int id: objectIds){
				IObject workder = snapshot.getObject(id);
				
				// Class objects among the returned ids are skipped, so only instances produce
				// rows.
				if (MATHelper.isClassObject(workder)){
					continue;
				}
				
				/**
				 * add object link
				 */
				String objectLink = MATHelper.getObjectHtmlLink(workder.getObjectAddress(), MATHelper.toHex(workder.getObjectAddress()));

				/**
				 * queue
				 */
				IObject queue = MATHelper.resolveIObject(workder, "queue");
				

				/**
				 * process manager
				 */
				String processName = MATHelper.resolveValueRefString(workder, Arrays.asList("processList", "processManager"),"processName");
				
				
				// The reported queue size is the number of elements that resolveLinkedList returns
				// for the queue field.
				List<IObject> queueContent = MATHelper.resolveLinkedList(queue);
				COGNOSBIHelper.addRow(Arrays.asList(objectLink, processName, String.valueOf(queueContent.size())), list);
			}
		}
		
		// An empty list yields a text message naming the class instead of an empty table.
		if (list.size () > 0){
			String[] title = new String[] {"objectLink", "processName", "Request queue size"};
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Report Server Queue", new BITableResult(list, snapshot, false, title)));
		}
		else{
			results.add(new QuerySpec("Report Server Queue", new TextResult("No instance of " + className + " is found")));
		}
	}
	
	
	/**
	 * Lists every AsyncContextMap with its thread name, check interval and
	 * the number of entries in its inProgressMap.
	 * @param results section the table is added to
	 */
	private void createDispatcherAsyncMapInfo(SectionSpec results) throws Exception{
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		String className = "com.cognos.pogo.async.impl.AsyncContextMap";
		int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);

		if (objectIds != null){
			for (int id: objectIds){
				IObject workder = snapshot.getObject(id);
				if (MATHelper.isClassObject(workder)){
					continue;
				}
				
				/**
				 * add object link
				 */
				String objectLink = MATHelper.getObjectHtmlLink(workder.getObjectAddress(), MATHelper.toHex(workder.getObjectAddress()));

				/**
				 * thread name and check interval
				 */
				String threadName = MATHelper.resolveValueString(workder, "threadName");
				// Unlike the third builder, this one has no try block, so a failure to read
				// checkIntervalms or inProgressMap propagates out of execute.
				long checkIntervalvalms = MATHelper.resolveValueLong(workder, "checkIntervalms");
				
				/**
				 * map
				 */
				
				IObject inProgressMap = MATHelper.resolveIObject(workder, "inProgressMap");
				// The queue length is the entry count of inProgressMap as resolved with string
				// keys.
				Map<String, IObject> inProgressMapObj = MATHelper.resolveMapWithStringKeys(inProgressMap);
				
				// The second column joins the thread name and the interval, so a thread "T" with a
				// 5000 ms interval shows as "T [checkIntervalvalms=5000]".
				COGNOSBIHelper.addRow(Arrays.asList(objectLink, threadName +  " [checkIntervalvalms=" +checkIntervalvalms + "]", String.valueOf(inProgressMapObj.size())), list);
			}
		}
		
		if (list.size () > 0){
			String[] title = new String[] {"objectLink", "Async Thread Name", "Asycn Queue Length"};
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Async Context Information", new BITableResult(list, snapshot, false, title)));
		}
		else{
			results.add(new QuerySpec("Async Context Information", new TextResult("No instance of " + className + " is found")));
		}
	}
	
	
	
	/**
	 * Lists every ReportServerInProgressRequests with its thread name, check interval and
	 * the number of in-progress requests (inProgressMap or inProgressRequests).
	 * @param results section the table is added to
	 */
	private void createDispatcherInteractiveReportExecutingRequests (SectionSpec results) throws Exception{
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		// Both class names are looked up, and rows from either go into the same list and the same
		// table.
		List<String> classNames = Arrays.asList("ReportServerHandler.ReportServerInProgressRequests", "com.cognos.pogo.reportservice.ReportServerInProgressRequests");
		for (String className : classNames){
			int[] objectIds = COGNOSBIHelper.getObjectIDs(className, snapshot);
			if (objectIds != null){
				for (int id: objectIds){
					IObject workder = snapshot.getObject(id);
					if (MATHelper.isClassObject(workder)){
						continue;
					}
					
					// An exception while reading one object drops only that object's row, and the
					// loop continues with the next id.
					try{
						/**
						 * add object link
						 */
						String objectLink = MATHelper.getObjectHtmlLink(workder.getObjectAddress(), MATHelper.toHex(workder.getObjectAddress()));

						/**
						 * thread name, falling back to the expiration timer's thread
						 */
						String threadName = MATHelper.resolveValueString(workder, "threadName");
						// The thread name falls back from the threadName field to
						// expirationTimer.thread.name, and then to "NA" if both are null.
						if (threadName == null){
							threadName = MATHelper.resolveValueRefString(workder, Arrays.asList("expirationTimer", "thread"),"name");
						}
						if (threadName == null){
							threadName = "NA";
						}
						
						
						long checkIntervalvalms = getIntervalTimer(workder);
						
						/**
						 * map
						 */
						IObject inProgressMap = MATHelper.resolveIObject(workder, "inProgressMap");
						// If inProgressMap does not resolve, the inProgressRequests field is
						// tried. Any exception raised while resolving the map is caught below.
						if (inProgressMap == null){
							inProgressMap = MATHelper.resolveIObject(workder, "inProgressRequests");
						}
						
						Map<String, IObject> inProgressMapObj = MATHelper.resolveMapWithStringKeys(inProgressMap);
						
						COGNOSBIHelper.addRow(Arrays.asList(objectLink, threadName +  " [checkIntervalvalms=" + checkIntervalvalms + "]", String.valueOf(inProgressMapObj.size())), list);
					}
					catch (Exception e){
						// skip objects whose fields cannot be resolved
					}
				}
			}
		}
		
		if (list.size () > 0){
			String[] title = new String[] {"objectLink", "Async Thread Name", "Asycn Queue Length"};
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Async Report Server Context Information", new BITableResult(list, snapshot, false, title)));
		}
		else{
			// The list's toString puts both class names in one message, in the form "[first,
			// second]".
			results.add(new QuerySpec("Async Report Server Context Information", new TextResult("No instance of " + classNames.toString() + " is found")));
		}
	}
	
	
	/**
	 * Returns the object's checkIntervalms field. If reading it throws, the value comes from the
	 * tasks referenced by expirationTimer.queue.queue instead.
	 */
	private long getIntervalTimer(IObject workder) throws SnapshotException{
		long checkIntervalvalms = 0;
		try{
			checkIntervalvalms = MATHelper.resolveValueLong(workder, "checkIntervalms");
		}
		catch (Exception e){
			// no checkIntervalms field: use the expiration time of the timer's queued tasks
			IObject tasks = MATHelper.resolveIObjectRef(workder, Arrays.asList("expirationTimer", "queue","queue"));
			
			List<NamedReference> taskrefs = tasks.getOutboundReferences();
			
			// Each non-class referenced task overwrites the value, so the last one in
			// outbound-reference order wins. For example, tasks with expiration times 100 and 200,
			// in that order, give 200. With no such task the result stays 0.
			for (NamedReference task : taskrefs){
				if (MATHelper.isClassObject(task.getObject())) continue;
				
				// A failure here escapes the catch block to the caller, where the third builder's
				// try block drops the row.
				checkIntervalvalms = MATHelper.resolveValueLong(task.getObject(), "requestExpirationTime");
			}
		}
		return checkIntervalvalms;
	}
	
}
