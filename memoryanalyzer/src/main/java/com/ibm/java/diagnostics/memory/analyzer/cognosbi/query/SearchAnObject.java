/*
 * Finds objects of a named class reachable from a chosen heap object and lists each one as an
 * address link plus a detail column in a one-table report section. The class name is put into
 * dotted form, then one of two searches runs. With searchThread set, an upward owner search starts
 * at the object and records the current method and stack info for each hit, up to maxSearchCount
 * hits. Otherwise an outbound reference search collects every match in one pass. Both paths fill
 * the same row list, which becomes the BITableResult inside the returned SectionSpec.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchObjectByReference;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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

@Name("Object")
@Category("IBM Extensions/Cognos Analytics Extensions/Find")
@Help("Search an Object of a class in the current thread\n\n")
@CommandName("search_object_info")
public class SearchAnObject implements IQuery {
	@Argument
	public ISnapshot snapshot;
	
	@Argument(isMandatory=true)
	public String className_or_object;
	
	@Argument(isMandatory=true)
	public IObject object;
	
	@Argument(isMandatory=true)
	public int maxNestedObjects=3;
    
	@Argument(isMandatory=true)
	public int maxSearchCount=1;
	
    @Argument(isMandatory=false)
    public boolean searchThread=true;

    int maxLength=0;
    
    IObject largetObject=null;
	
	public IResult execute(IProgressListener listener) throws Exception {
		/* 1. build a table that includes the following fields,
		 *     - object address
		 *     - detail
		 */
		String[] searchResultTitle = new String[] { "Object Address", "Detail" };
		// The title is built before the slash replacement below, so it shows the name exactly as
		// entered.
		SectionSpec results = new SectionSpec("Object Locations: " + className_or_object);
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		
		// Slash-separated names are accepted, e.g. "com/a/B" becomes "com.a.B" before the search
		// uses it.
		if(className_or_object.contains("/")) className_or_object = className_or_object.replaceAll("/", ".");
    	List<String> classNames = new ArrayList<String>();
    	classNames.add(className_or_object);

    	// Search the specified class by connecting to the input object
		if (searchThread) {
		    // One search instance is kept for the whole loop because getNextOwnerObject takes no
		    // arguments and continues from the state left by getFirstOwnerObject.
		    SearchOwnerObject search = new SearchOwnerObject(snapshot,maxNestedObjects);
		    
		    // Don't skip none-Cognos frames.
		    search.setSkipNoneCognosFrame(false);
		    
		    // upward search
		    search.setSearchFromTop(false);
		    		    
		    IObject resultObject = search.getFirstOwnerObject(object,classNames);
		    int count=0;
            // Ends when the owner search returns null or when maxSearchCount rows have been added;
            // with the default of 1, only the first match is listed.
            while(resultObject!=null && count<maxSearchCount){	       
    			String objectLink = MATHelper.getObjectHtmlLink(resultObject.getObjectAddress(), COGNOSBIHelper.toHexShort(resultObject.getObjectAddress()));
    			String stack = "<FONT COLOR=\"#1569C7\">[" + search.getStackInfo() + "]</FONT>";
    			
    			COGNOSBIHelper.addRow(Arrays.asList( objectLink, 
    			                                     search.getCurrentMethod() + stack),
    					           list);
    			
    			// count advances once per added row, so maxSearchCount=2 yields at most two rows.
    			if(count++>=maxSearchCount) break;
    			
    			// clean it to avoid being appended
    			search.emptyStackInfo();
    			resultObject = search.getNextOwnerObject();    			
                
            }
		} else {
			// The reference search takes a list of start objects, here only the input object, and
			// fills the stack map while it runs.
			List<IObject> searchObjs = new ArrayList<IObject>();
			HashMap<Integer, String> stack = new HashMap<Integer, String>();
			searchObjs.add(object);
			List<IObject> objs = SearchObjectByReference.findOutboudReferenceObject(searchObjs, className_or_object, null, 0, 
					stack, maxNestedObjects, snapshot, true);
			
			for(int i=0;i<objs.size();i++){
				IObject resultObject = objs.get(i);
				String objectLink = MATHelper.getObjectHtmlLink(resultObject.getObjectAddress(), COGNOSBIHelper.toHexShort(resultObject.getObjectAddress()));
				// The single stack map filled by the one search call is printed after the class
				// name in every row's detail, so all rows show the same map text.
				String detail = "<FONT COLOR=\"#1569C7\">" + MATHelper.getClassName(resultObject) +stack.toString()+ "</FONT>";
				
				COGNOSBIHelper.addRow(Arrays.asList( objectLink, 
						detail),
						list);
			}
		}
		
		// The table has no row when neither search finds a match, but the section is still
		// returned.
		results.add(new QuerySpec("Object location", 
				new BITableResult(list, snapshot, false, searchResultTitle)));		
		return results;
	}
}
