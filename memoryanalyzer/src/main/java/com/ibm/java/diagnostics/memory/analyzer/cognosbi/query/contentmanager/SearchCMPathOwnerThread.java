/*
 * Scans a heap snapshot for lock-list entries of one fixed class and reports, as a table, those
 * that hold at least one shared or exclusive lock and whose resolved path string contains the
 * searchPath argument. For each instance it follows the cacheEntry_ reference to read the path
 * string, object id and owner id, and it reads five lock counters straight from the entry.
 * Matching rows collect in a list that becomes one BITableResult inside a single section. When no
 * row matched, the section holds a text result that names the scanned class instead.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.eclipse.mat.util.IProgressListener;

@Name("Search OwnerThread of a CMPath")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@CommandName("SearchPath_OwnerThread")
@Help("Owner thread of a search path")
public class SearchCMPathOwnerThread implements IQuery
{
	/**
	 * Filled in by the Memory Analyzer query framework before execute runs, as every field marked
	 * with Argument is.
	 */
	@Argument
    public ISnapshot snapshot;
    /**
     * Matched with String.contains, so the match is case-sensitive and any substring counts; an
     * empty string matches every locked entry that has a non-null path.
     */
    @Argument
    public String searchPath;

    public IResult execute(IProgressListener listener) throws Exception
    {
    	String className = "com.cognos.cm.cache.LockHandlerObjectID_ListEntry";
    	List<BITableResultData> list = new ArrayList<BITableResultData>();
    	SectionSpec results = new SectionSpec("Locked Path and Lock Type");
    	
    	int[] ids = COGNOSBIHelper.getObjectIDs(className,snapshot);
    	// The ids != null guard turns a null lookup result into zero iterations, so the query then
    	// shows only the no-match text.
    	for (int i=0; ids != null && i<ids.length; i++)
    	{
    		IObject obj = snapshot.getObject(ids[i]);
    		// Skips the class object itself, so that only instances have their fields read.
    		if (MATHelper.isClassObject(obj))
    		{
    			continue;
    		}
    		// Walks cacheEntry_, then mlStrings, then head, and reads the value field there; a
    		// null result drops the entry at the check below.
    		String value = MATHelper.resolveValueRefString(obj, Arrays.asList("cacheEntry_","mlStrings","head","value"), "value");
    		int objectID = MATHelper.resolveValueRefInt(obj, Arrays.asList("cacheEntry_"), "objectId");
    		int ownerID = MATHelper.resolveValueRefInt(obj, Arrays.asList("cacheEntry_"), "owner");
    		String objectLink = MATHelper.getObjectHtmlLink(obj.getObjectAddress(), MATHelper.toHex(obj.getObjectAddress()));
    		int sharedLocksCount = MATHelper.resolveValueInt(obj, "sharedLocksCount");
    		int sharedAllDescendantsLocksCount = MATHelper.resolveValueInt(obj, "sharedAllDescendantsLocksCount");
    		int sharedExclusiveDescendantLocksCount = MATHelper.resolveValueInt(obj, "sharedExclusiveDescendantLocksCount");
    		int exclusiveLocksCount = MATHelper.resolveValueInt(obj, "exclusiveLocksCount");
    		int childMutexLocksCount = MATHelper.resolveValueInt(obj, "childMutexLocksCount");

     		// Entries whose only non-zero counters are descendant or child-mutex counts are left
     		// out; for example, shared 0, exclusive 0 and childMutex 2 gives no row.
     		if (exclusiveLocksCount != 0 || sharedLocksCount != 0)
    		{
    			if (value != null)
    			{
    				if (value.contains(searchPath))
    				{
	    				// Cell order must match the title array built below, since BITableResult
	    				// pairs cells and headers by position.
	    				COGNOSBIHelper.addRow(Arrays.asList(objectLink,
			    				value,
			    				String.valueOf(objectID),
			    				String.valueOf(ownerID),
			    				String.valueOf(sharedLocksCount),
			    				String.valueOf(sharedAllDescendantsLocksCount),
								String.valueOf(sharedExclusiveDescendantLocksCount),
								String.valueOf(exclusiveLocksCount),
								String.valueOf(childMutexLocksCount)
								), list);
    				}
    			}
    		}
    	}
    	if (list.size()>0)
    	{
    		// Nine headers, one for each cell added per row above.
    		String[] title = new String[]
    			{
    				"objectLink",
    				"name",
    				"ObjectID",
    				"Owner ID",
    				"sharedLocksCount",
    				"sharedAllDescendantsLocksCount",
    				"sharedExclusiveDescendantLocksCount",
    				"exclusiveLocksCount",
    				"childMutexLocksCount"
    			};
    		results.add(new QuerySpec("Detail", new BITableResult(list,snapshot,false,title)));
    	}
    	else
    	{
    		results.add(new QuerySpec("Detail",new TextResult("No instance of "+className+" is found")));
    	}
    	
    	return results;
    }
}
