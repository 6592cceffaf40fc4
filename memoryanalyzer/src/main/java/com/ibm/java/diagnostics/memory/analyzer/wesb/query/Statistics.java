/*
 * Reports WESB statistics from a heap snapshot as HTML text sections. Counts of mediation-related
 * objects and retained sizes of two classes go into one table, then a walk along fixed reference
 * chains from each SCAModulePropertiesServiceImpl tallies the mediation flows found per module
 * name. Thread pool sizes are read only when the dump is judged to hold field values, and only for
 * pool names already listed in Constants.threadpoolMap. A second section picks the
 * JavaMediationPrimitive with the largest retained heap and names the mediation class it refers
 * to.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.Constants;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.ThreadPool;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("WESB Statistics")
@Category("IBM Extensions/WebSphere Enterprise Service Bus")
@Help("Provides statistics about the WebSphere Enterprise Service Bus\n\n")
public class Statistics implements IQuery {
	
	@Argument
	public ISnapshot snapshot;
	
	public IResult execute(IProgressListener progressListener) throws Exception {
		SectionSpec result = new SectionSpec("WESB - Statistics");
		
		// Dumps probably missing memory contents lack field values, so a warning section is added
		// first and the thread pool step below is skipped.
		boolean isSystemDump = !(MATHelper.isProbablyMissingMemoryContents(snapshot));
		if(!isSystemDump){
			result.add(MATHelper.getPHDWarningSpec());
		}
		StringBuilder html = new StringBuilder();
		
		
		int wesbApplicationsCount = WESBUtils.findWESBApplications(snapshot).length;
		
		html.append("<p>There are " + wesbApplicationsCount + " applications installed that contain Mediation Flow Components.</p>");
		int mediationFlowBeanCount = WESBUtils.countObjects(snapshot, "com.ibm.wsspi.sibx.mediation.flow.ejb.MediationFlowBean", false);
		int mediationFlowCount = WESBUtils.countObjects(snapshot, "com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow", false);
		int mediationFlowCompImplCount = WESBUtils.countObjects(snapshot, "com.ibm.ws.sibx.scax.mediation.component.SIBXMediationFlowComponentImpl", false);
		int subFlowCount = WESBUtils.countObjects(snapshot, "com.ibm.ws.sibx.mediation.primitives.subflow.SubflowMediation", false);
		// BOModelHolder figures sum the two package variants, both here for the count and below
		// for the retained size.
		int boModelHolderCount = WESBUtils.countObjects(snapshot, "com.ibm.ws.bo.BOModelHolder", false) + WESBUtils.countObjects(snapshot, "com.ibm.ws.box.BOModelHolder", false);
		
		long boModelHolderRetained = WESBUtils.retainedHeapSize(snapshot, "com.ibm.ws.bo.BOModelHolder") + WESBUtils.retainedHeapSize(snapshot, "com.ibm.ws.box.BOModelHolder");
		long mediationFlowRetained = WESBUtils.retainedHeapSize(snapshot, "com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow");
		
		html.append(WESBUtils.tableStyle);
		
		html.append("<table class=sample>");
		html.append("<thead><th>Object</th><th>Object Count</th><th>Retained Heap</th></thead>");
		html.append("<tr><td>MediationFlowBean</td><td>"+mediationFlowBeanCount+"</td></tr>");
		html.append("<tr><td>Subflow Mediation</td><td>"+subFlowCount+"</td></tr>");
		html.append("<tr><td>SIBXMediationFlowComponentImpl</td><td>"+mediationFlowCompImplCount+"</td></tr>");
		html.append("<tr><td>SIBXMediationFlow</td><td>"+mediationFlowCount+"</td><td>"+WESBUtils.makeHumanReadable(mediationFlowRetained)+"</td></tr>");
		html.append("<tr><td>BOModelHolder</td><td>"+boModelHolderCount+"</td><td>"+WESBUtils.makeHumanReadable(boModelHolderRetained)+"</td></tr>");
		
		html.append("</table>");
		
		
		//Count the mediation flows listening on module properties, per module
		HashMap<String,Integer> listenersMap = new HashMap<String, Integer>(); 
		int numberOfModulePropertyListenerKeys = 0;
		// Walks service, then HashMap, HashMap$Entry, HashMap$Entry, ArrayList, java.lang.Object
		// and finally SIBXMediationFlow, trying the last step both directly and through a
		// WeakReference. Each flow reached adds one to the total, and flows with a non-empty
		// moduleName also add one to that module's count; e.g. three flows, two with module "M"
		// and one with no name, give a total of 3 and {"M": 2}.
		for(int scaModulePropertyService:BasePlugin.findObjects(snapshot, "com.ibm.ws.sibx.admin.runtime.moduleprops.SCAModulePropertiesServiceImpl")){
			for(int modulePropertyListener:BasePlugin.findOutboundObjectsByClass(snapshot, scaModulePropertyService, "java.util.HashMap")){
				for(int entry:BasePlugin.findOutboundObjectsByClass(snapshot, modulePropertyListener, "java.util.HashMap$Entry")){
					for(int listenerId:BasePlugin.findOutboundObjectsByClass(snapshot, entry, "java.util.HashMap$Entry")){
						for(int arrayList:BasePlugin.findOutboundObjectsByClass(snapshot, listenerId, "java.util.ArrayList")){
							for(int mediationFlowListenerId:BasePlugin.findOutboundObjectsByClass(snapshot, arrayList, "java.lang.Object")){
								for(int SIBXMediationFlow:BasePlugin.findOutboundObjectsByClass(snapshot, mediationFlowListenerId, "com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow")){
									String moduleName = MATHelper.resolveValueString(snapshot.getObject(SIBXMediationFlow), "moduleName");
									numberOfModulePropertyListenerKeys++;
									if((moduleName != null) && (!moduleName.equals(""))){
										if(listenersMap.containsKey(moduleName)){
											listenersMap.put(moduleName, new Integer(listenersMap.get(moduleName) + 1));
										}else {
											listenersMap.put(moduleName, new Integer(1));
										}
									}
								}
								
								// The weak-reference branch counts flows the same way as the
								// direct branch above, so both feed one total and one map.
								for(int weakRef:BasePlugin.findOutboundObjectsByClass(snapshot, mediationFlowListenerId, "java.lang.ref.WeakReference")){
									for(int SIBXMediationFlow:BasePlugin.findOutboundObjectsByClass(snapshot, weakRef, "com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow")){
										String moduleName = MATHelper.resolveValueString(snapshot.getObject(SIBXMediationFlow), "moduleName");
										numberOfModulePropertyListenerKeys++;
										if((moduleName != null) && (!moduleName.equals(""))){
											if(listenersMap.containsKey(moduleName)){
												listenersMap.put(moduleName, new Integer(listenersMap.get(moduleName) + 1));
											}else {
												listenersMap.put(moduleName, new Integer(1));
											}
										}
									}
								}
							}
						}
					}
					
				}
			}
		}
		
		html.append("<p>There are " + numberOfModulePropertyListenerKeys + " listeners on module properties");
		html.append("<br/>  Link to " + MATHelper.getQueryHtmlLink("SCAModulePropertyImpl Objects", "list_objects com.ibm.ws.sibx.admin.runtime.moduleprops.SCAModulePropertyImpl"));
		html.append("<br/>  Link to " + MATHelper.getQueryHtmlLink("SCAModulePropertiesServiceImpl Objects", "list_objects com.ibm.ws.sibx.admin.runtime.moduleprops.SCAModulePropertiesServiceImpl") + "</p>");
		
		
		// The table is skipped when no flow had a module name; rows follow the HashMap's iteration
		// order.
		if(!listenersMap.isEmpty()) {
			html.append("<p>This table illustrates the number of module properties each listener is registered to:");
			html.append("<table class=sample>");
			html.append("<thead><th>Listener</th><th>Count</th></thead>");
			Iterator<String> keyIterator = listenersMap.keySet().iterator();
	        String listener;
	        while(keyIterator.hasNext()){
	        	listener = keyIterator.next();			        		
	        	html.append("<tr><td>"+listener+"</td><td>"+listenersMap.get(listener).intValue()+"</td></tr>");			
	        }
	        html.append("</table>");
		}

		//Retrieve the threadpool information
		//Objects are inaccessible unless it is a system dump.
		if (isSystemDump){
			// Copying the shared map keeps this query from writing pool data into
			// Constants.threadpoolMap; its keys decide which pools are reported.
			HashMap<String, ThreadPool> localThreadpoolMap = new HashMap<String, ThreadPool>(Constants.threadpoolMap);
			
			html.append("<p><table class=sample>");
			html.append("<thead><th>Thread Pool</th><th>Active Threads</th><th>Minimum Pool Size</th><th>Maximum Pool Size</th></thead>");
			
			
			// Add the threadpools to the collection
			for(int pool: BasePlugin.findObjects(snapshot, "com.ibm.ws.util.ThreadPool")) {
				IObject poolObj = snapshot.getObject(pool);
				// The pool name is the string value of the pool's name field, which must match a
				// key of the map to be reported.
				String poolName = ((IObject)poolObj.resolveValue("name")).getClassSpecificName();
				
				if(localThreadpoolMap.containsKey(poolName)){
					// These casts rely on field values being present, which the system-dump check
					// above ensures before this block runs.
					int activeThreads = ((Integer)poolObj.resolveValue("activeThreads")).intValue();
					int minPoolSize = ((Integer)poolObj.resolveValue("minimumPoolSize_")).intValue();
					int maxPoolSize = ((Integer)poolObj.resolveValue("maximumPoolSize_")).intValue();
					ThreadPool tp = new ThreadPool(poolName, minPoolSize, maxPoolSize, activeThreads);
					// Only the first pool object found with a given name is stored; later objects
					// with the same name are ignored.
					if(localThreadpoolMap.get(poolName)==null){
						localThreadpoolMap.put(poolName, tp);
					}
				}
			}
			
			// Print Threadpool information
			Iterator<String> itr = localThreadpoolMap.keySet().iterator();
	        String threadpoolKey;
			while(itr.hasNext()){
				threadpoolKey = itr.next();
				ThreadPool tp = localThreadpoolMap.get(threadpoolKey);
				// Configured names with no matching pool in the snapshot still map to null and
				// print no row.
				if (tp != null){
					html.append("<tr><td>"+tp.getPoolName()+"</td>"
							+ "<td>"+tp.getActiveThreads()+"</td>"
							+ "<td>"+tp.getMinPoolSize()+"</td>"
							+ "<td>"+tp.getMaxPoolSize()+"</td></tr>"
							);
				}
			}
			html.append("</table>");
		}
	
		// The statistics section is added before html is replaced below, so its text is fixed at
		// this point.
		result.add(new QuerySpec("Statistics", new TextResult(html.toString(), true)));
        
		//Get JavaMediationPrimitive info
		ArrayList<JavaMediationPrimitive> javaMediationPrimitives = new ArrayList<JavaMediationPrimitive>();
		// Each primitive records its retained heap and the class name of an outbound referent
		// extending AbstractMediation; if several do, the last one found wins, and if none do the
		// name stays empty.
		for(int mediationPrimitive : BasePlugin.findObjects(snapshot, "com.ibm.ws.sibx.scax.mediation.engine.JavaMediationPrimitive")){
			JavaMediationPrimitive mediationPrimitiveInstance = new JavaMediationPrimitive(mediationPrimitive,
					snapshot.getRetainedHeapSize(mediationPrimitive));
			int[] outboundReferentIds = snapshot.getOutboundReferentIds(mediationPrimitive);
	        for(int outboundReference:outboundReferentIds) {
	        	if (snapshot.getObject(outboundReference).getClazz().doesExtend("com.ibm.wsspi.sibx.mediation.AbstractMediation")){
	        		mediationPrimitiveInstance.setAssociatedPrimitive(snapshot.getObject(outboundReference).getClazz().getName());
	        	}
	        }
		    javaMediationPrimitives.add(mediationPrimitiveInstance);
			
		}
		
		if (!javaMediationPrimitives.isEmpty()){
			// Find the largest one
			JavaMediationPrimitive largest = null;
			for (JavaMediationPrimitive jmp : javaMediationPrimitives){
				// Strict greater-than keeps the earlier of two primitives with equal retained
				// heap.
				largest = (largest == null) || (jmp.getRetainedHeap()>largest.getRetainedHeap()) ? jmp : largest;
			}
		
			// A new builder keeps this section from repeating the statistics text already added.
			html = new StringBuilder();
			html.append("<p>Largest JavaMediationPrimitive is: ");
        	html.append("<br/>" + MATHelper.getOutgoingReferencesHtmlLink("JavaMediationPrimitive @ " 
        			+ WESBUtils.toHex(snapshot.getObject(largest.getObjectID()).getObjectAddress()), 
        			snapshot.getObject(largest.getObjectID())));
        	html.append("<br/>&nbsp;&nbsp;Retained Heap is " + WESBUtils.makeHumanReadable(largest.getRetainedHeap()));
        	// Keeps only the simple class name: "a.b.MyMediation" gives "MyMediation"; an empty
        	// name gives lastIndexOf -1, so substring(0, 0) yields "".
        	html.append("<br/>&nbsp;&nbsp;Associated Primitive is " + largest.getAssociatedPrimitive()
        				.substring(largest.getAssociatedPrimitive().lastIndexOf(".")+1, largest.getAssociatedPrimitive().length()));
        	
			html.append("<p>Link to " + MATHelper.getQueryHtmlLink("JavaMediationPrimitive Objects", "list_objects com.ibm.ws.sibx.scax.mediation.engine.JavaMediationPrimitive"));
        	
			result.add(new QuerySpec("JavaMediationPrimitives", new TextResult(html.toString(), true)));
		} else {
			html = new StringBuilder();
			html.append("<p>No Mediation Primitives were identified.");
			result.add(new QuerySpec("JavaMediationPrimitives", new TextResult(html.toString(), true)));
		}

        
		return result;
	}
	
	/**
	 * Holds what is needed to pick and describe the largest primitive: object id, retained heap
	 * and the associated mediation class name, which starts empty so the substring step works when
	 * no mediation referent was found.
	 */
	private class JavaMediationPrimitive {
		private String associatedPrimitive;
		private int objectID;
		private long retainedHeap;
		
		public JavaMediationPrimitive(int objectID, long retainedHeap){
			this.objectID = objectID;
			this.retainedHeap = retainedHeap;
			this.associatedPrimitive = "";
		}

		public String getAssociatedPrimitive() {
			return associatedPrimitive;
		}

		public int getObjectID() {
			return objectID;
		}

		public long getRetainedHeap() {
			return retainedHeap;
		}

		public void setAssociatedPrimitive(String associatedPrimitive) {
			this.associatedPrimitive = associatedPrimitive;
		}
		
	}
	
}
