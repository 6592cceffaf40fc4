/*
 * Takes the class of a chosen object, walks that class's instances in the snapshot, and totals a
 * per-instance count from trailingBlank over the objects each instance immediately dominates.
 * Instances whose count is zero, including class objects, add nothing. Every immediately dominated
 * object adds its instance's count to a single entry keyed "XUG", so the resulting table has at
 * most one row. With maxObjects at -1, every instance is checked.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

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

@Name("common denominator")
@Category("IBM Extensions/Cognos Analytics Extensions/Find")
@Help("Search common denominator\n\n")
@CommandName("search_common_denominator")
public class SearchCommonDenominator implements IQuery {
	@Argument
	public ISnapshot snapshot;
	
	@Argument(isMandatory=true)
	public IObject object;
	
	@Argument(isMandatory=false)
	public int maxObjects=-1;
	
	@Argument(isMandatory=false)
	public String exclude = "java.*|com\\.sun\\..*";

	@Argument(isMandatory=false)
	public String attr ;
	
	public IResult execute(IProgressListener listener) throws Exception {
		String className = COGNOSBIHelper.getClassName(object, snapshot);
		
		int[] ids = COGNOSBIHelper.getObjectIDs(className, snapshot);
		
		// An invalid exclude pattern throws PatternSyntaxException here, before any instance is
		// visited; the compiled pattern is not kept.
		Pattern.compile(exclude);		
		int limitedCount=maxObjects;
		// -1 means use every instance. A value larger than ids.length is capped at ids.length.
		if(maxObjects==-1 || maxObjects>ids.length) limitedCount=ids.length;
		
		int[] limitedIDs = new int[1];
		HashMap<String,Integer> output = new HashMap<String,Integer>();
		// Every instance from index 0 to limitedCount-1 is checked.
		for(int i=0;i<limitedCount;i++) {
    	    // Only a count of exactly 0 is skipped; any other value, including a negative one, is
    	    // added below.
    	    int count=trailingBlank(ids[i]);

    		if(count==0) continue;
    		
    		limitedIDs[0] = ids[i];
    	    int[] immedidates = snapshot.getImmediateDominatedIds(ids[i]);
    	    // Example: an instance with count 2 that immediately dominates 3 objects adds 2 three
    	    // times, 6 in all; an instance that dominates nothing adds no entry at all.
    	    for(int x: immedidates) {    	    	
    	    	String name="XUG";
    	    	if(output.containsKey(name)){
    	    		Integer value = output.get(name);
    	    		value = value+count;
    	    		output.put(name, value);    	    		
    	    	} else {
    	    		output.put(name, count);
    	    	}
    	    }
		}
		
		/* 1. build a table that includes the following fields,
		 *     - Class
		 *     - Trailing Count
		 */
		String[] searchResultTitle = new String[] { "Class", "Trailing Count" };
		SectionSpec results = new SectionSpec("Common Denominator for " + className );
		List<BITableResultData> list = new ArrayList<BITableResultData>();	
		// Row order follows HashMap iteration order, not insertion order.
		for(String key: output.keySet()) {
			List<String> fields = new ArrayList<String>();
			fields.add(key);
			fields.add(output.get(key).toString());
		
			// construct a table row from the fields
			BITableResultData row = new BITableResultData(fields);
			list.add(row);		
		}
		
		results.add(new QuerySpec("Details total count",
                new BITableResult(list, snapshot, false, searchResultTitle)));
	
		return results;		
	}
	
	/**
	 * Returns the character length reported by resolveValueStringCharLength for the field "value"
	 * minus the length of the string from resolveValueString for that field, e.g. 10 minus 7 gives
	 * 3. The field is read from the object itself when attr is null, otherwise from the object
	 * reached through attr. Class objects return 0, so the caller skips them.
	 */
	private int trailingBlank(int objectId) throws SnapshotException{
	    // Excluding class object
		IObject obj = snapshot.getObject(objectId);		
        if(MATHelper.isClassObject(obj)) return 0;

        if(attr==null){
	    	String s1 =  MATHelper.resolveValueString(obj, "value");	    	
	    	int len = MATHelper.resolveValueStringCharLength(obj, "value");
	    	
	    	return (len - s1.length());
        } else {
        	// attr names a field of the instance; the object it refers to supplies the "value"
        	// field in place of the instance.
        	IObject attributeObj = MATHelper.resolveIObject(obj, attr);
        	
	    	String s1 =  MATHelper.resolveValueString(attributeObj, "value");
	    	int len = MATHelper.resolveValueStringCharLength(attributeObj, "value");
	    	
	    	return (len - s1.length());
        }
	}
}
