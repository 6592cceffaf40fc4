/*
 * Reports how much retained heap the query engine's cache structures hold, as five tables in one
 * section. Three fixed lists of class names each go through getAccumulatedCacheSize, which gives
 * one row per class and puts the group total in bytes into the table title. Partial-dataset sizes
 * are then gathered from edge objects, and cursor-reuse sizes from cursor-info objects. execute
 * calls the builders in a fixed order, which sets the table order; the last two builders add no
 * table when their class has no ids.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dataAccess;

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

@Name("Cache Usage")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Data Access")
@CommandName("Dynamic Query Service Cache Usage")
@Help("Dyanmic Query Engine Configuration")
public class DynamicQueryEngineCacheUsage implements IQuery {
 
    @Argument
    public ISnapshot snapshot;

    /**
     * Class names summed together as the secure cache group.
     */
    String[] secureCaches = new String[]
    		{
    			"com.cognos.xqe.data.providers.olap.securecache.MemberStorageKey",
    			"com.cognos.xqe.data.providers.olap.securecache.MemberStorageMemberKey",
    			"com.cognos.xqe.data.providers.olap.securecache.MemberStorage$DimContextKey",
    			"com.cognos.xqe.data.providers.olap.securecache.MemberStorage$MemberStorageIdentifier",
    			"com.cognos.xqe.data.providers.olap.securecache.MemberStorage",
       			"com.cognos.xqe.data.providers.olap.securecache.SecureCacheConfigurationManager",
       			"com.cognos.xqe.data.providers.olap.securecache.SecurityAwareLayer",
       			"com.cognos.xqe.data.providers.olap.securecache.MemberStorageConfig"
    		};
    
    /**
     * Class names summed together as the general cache group.
     */
    String[] caches = new String[]
		{
    			"com.cognos.xqe.cache.util.CacheableNameValueBasedArray",
    			"com.cognos.xqe.cache.StringKeyIndexerKey",
    			"com.cognos.xqe.cache.CacheMetricsTracker",
    			"com.cognos.xqe.cache.engine.L2CacheEngine",
    			"com.cognos.xqe.cache.storage.LongBucketCacheStorage",
    			"com.cognos.xqe.cache.StringKeyIndexer",
    			"com.cognos.xqe.cache.storage.primitive.MapPrimitiveCacheStorage",
    			"com.cognos.xqe.cache.storage.primitive.PrimitiveCache"
		};
    
    /**
     * Class names summed together as the cache member group; each entry gets its own row.
     */
    String[] cacheMembers = new String[]
		{
    			"com.cognos.xqe.data.providers.olap.securecache.SALQueryContextBitSet",
    			"com.cognos.xqe.data.providers.olap.securecache.SALQueryContextOrdinalList",
    			"com.cognos.xqe.data.providers.olap.securecache.SALDynamicFieldsList",
    			"com.cognos.xqe.data.providers.olap.securecache.SALDynamicFieldsList"
		};
    
    
    public IResult execute(IProgressListener listener) throws Exception
    {
    	SectionSpec results = new SectionSpec("Dyname Query Cache Usage");
    	
    	// Shared by all three groups; the three headers match the three cells that
    	// getAccumulatedCacheSize adds per row.
    	String[] coltitle = new String[]{"Cache", "Heap Size", "Instances"};
    	getAccumulatedCacheSize(secureCaches,results,coltitle,"Secure cache usage");
    	getAccumulatedCacheSize(caches,results,coltitle,"cache usage");
    	getAccumulatedCacheSize(cacheMembers,results,coltitle,"Cache Member size");
		getParitialDataSetCacheSize(results,"partial dataset usage");
		getQueryReuse(results, "Query reuse");
		return results;
    }
    
    /**
     * Adds one row per non-class cursor-info instance with a positive retained size, reading the
     * data source name and the SQL text through two-step references. A table is added whenever any
     * ids exist, so it can be empty when no instance qualifies.
     */
    private void getQueryReuse(SectionSpec results,String label)  throws Exception
    {
    	List<BITableResultData> list = new ArrayList<BITableResultData>();
    	String className = "com.cognos.xqe.util.IQueryReuseManager$CursorInfo";
    	int[] objIDs = COGNOSBIHelper.getObjectIDs(className, this.snapshot);
    	if(objIDs == null || objIDs.length == 0)
    		return;
    	for(int i = 0; i <objIDs.length; i++)
    	{
    		IObject obj = this.snapshot.getObject(objIDs[i]);
    		if(MATHelper.isClassObject(obj))
    		{
    			continue;
    		}
    		String dataSource = MATHelper.resolveValueRefString(obj, Arrays.asList("dataSource","name"), "value");
    		String sqlText = MATHelper.resolveValueRefString(obj, Arrays.asList("executionPlan","sqlText"), "value");
    		long heapSize = this.snapshot.getRetainedHeapSize(obj.getObjectId());
    		// Instances with zero retained size are left out of the table.
    		if(heapSize > 0)
    		{
    			COGNOSBIHelper.addRow(Arrays.asList(dataSource,
    					sqlText,
    					String.valueOf(heapSize),
						COGNOSBIHelper.getObjectHtmlLink("cursor reuse", obj))
						, list);
    		}
    	}
    	// Headers are in the same order as the cells added above.
    	String[] title = new String[]{"data source","sqlText","heapSize","cursor reuse"};
    	results.add(new QuerySpec("Cursor Reuse", new BITableResult(list,this.snapshot,false, title)));
    }
    
    /**
     * Each non-class edge object that reaches a parent query set through mDataset and then mParent
     * gives one row, showing the report, plan and query names and the summed retained size of its
     * active partial datasets.
     */
    private void getParitialDataSetCacheSize(SectionSpec results,String label) throws Exception 
    {
    	String[] title = new String[]{"reportName", "planKey", "operationName", "queryName","sqlComments","heapSize", "partial dataset"};
    	List<BITableResultData> list = new ArrayList<BITableResultData>();
		String className = "com.cognos.xqe.rsapi.RSAPIEdge";
    	int[] objIDs = COGNOSBIHelper.getObjectIDs(className, this.snapshot);
		if(objIDs == null || objIDs.length == 0)
			return;
		for(int i = 0; i <objIDs.length; i++)
		{
			IObject obj = this.snapshot.getObject(objIDs[i]);
    		if(MATHelper.isClassObject(obj))
    		{
    			continue;
    		}
    		IObject plannedQuerySet = MATHelper.resolveIObjectRef(obj, Arrays.asList("mDataset","mParent"));
    		// Edges without that parent chain are skipped, because the report, plan and operation
    		// names come from the parent.
    		if(plannedQuerySet == null)
    			continue;
    		String reportName = MATHelper.resolveValueString(plannedQuerySet, "reportName");
    		String planKey = MATHelper.resolveValueString(plannedQuerySet, "planKey");
    		String operationName = MATHelper.resolveValueString(plannedQuerySet, "operationName");
    		String queryName =  MATHelper.resolveValueRefString(obj, Arrays.asList("mDataset"), "mRefQueryName");
    		String sqlComments =  MATHelper.resolveValueRefString(obj, Arrays.asList("mDataset"), "sqlComments");
    		IObject acitvePartialDataset = MATHelper.resolveIObjectRef(obj, Arrays.asList("mDataset","activePartialDatasets"));
    		// The active partial datasets held under mDataset become an object array, and the
    		// retained sizes of its elements are added up.
    		IObject[] arrs = MATHelper.resolveArrayList(acitvePartialDataset);
    		long heapSize = 0;
    		if(arrs.length != 0)
    		{
	    		// For example, two datasets that retain 1000 and 500 bytes give a heapSize of
	    		// 1500.
	    		for(int j = 0; j <arrs.length; j++)
	    			heapSize += this.snapshot.getRetainedHeapSize(arrs[j].getObjectId());
	    		// An empty list or a zero sum adds no row.
	    		if(heapSize > 0)
	    		{
	    			COGNOSBIHelper.addRow(Arrays.asList(reportName, 
	    					planKey, 
	    					operationName, 
	    					queryName,
	    					sqlComments,
	    					String.valueOf(heapSize),
							COGNOSBIHelper.getObjectHtmlLink("partial dataset", obj))
							, list);
	    		}
    		}
		}
		// Added even when the list is empty, as long as the class had ids.
		results.add(new QuerySpec("Partial Dataset", new BITableResult(list,this.snapshot,false, title)));
    }
 
    /**
     * For each class name it sums the retained heap of the non-class objects and adds one row with
     * the name, that sum and the id count; classes with no ids get no row.
     */
    private void getAccumulatedCacheSize(String[] classNames, SectionSpec results, String[] coltitle,String secTitle)
    		throws Exception, SnapshotException
    {
    	List<BITableResultData> list = new ArrayList<BITableResultData>();
        // objectSize accumulates over all classes for the section header; each row shows only
        // its own class's size.
        int objectSize = 0;
 
        for(String cacheClass : classNames)
        {
	        int[] objIDs = COGNOSBIHelper.getObjectIDs(cacheClass, this.snapshot);
	        if(objIDs == null || objIDs.length == 0)
	        	continue;
	        int classSize = 0;
	        for(int i = 0; i <objIDs.length; i++)
	        {
	        	IObject obj = this.snapshot.getObject(objIDs[i]);
	        	if(MATHelper.isClassObject(obj))
	    		{
	    			continue;
	    		}
	        	// Adds to both totals, so the per-class sum restarts for each class while
	        	// objectSize keeps growing across the whole group.
	        	long heapSize = this.snapshot.getRetainedHeapSize(objIDs[i]);
				objectSize += heapSize;
				classSize += heapSize;
	        }
	        // For example, instances that retain 100, 200 and 300 bytes give a cell of 600.
	        COGNOSBIHelper.addRow(Arrays.asList(cacheClass, String.valueOf(classSize), String.valueOf(objIDs.length)), list);
        }
        // The group total goes into the title, for example "cache usage [600 bytes]".
        results.add(new QuerySpec(secTitle+" ["+String.valueOf(objectSize)+" bytes]", new BITableResult(list,this.snapshot,false,coltitle)));
    }
	
}
