/*
 * Finds fields that look like timestamps close to the heap dump's creation time and lists them
 * with their elapsed time before the dump. Starting from the given object, a depth-first walk
 * visits referenced non-class objects up to max_depth levels and checks each visited object's
 * time-like fields after its children. In thread mode the walk starts instead from every local of
 * every stack frame of the given thread, and each frame's row collects its matches as links in its
 * last cell. The nestedObjects, duplicated and foundAttribute fields persist across the whole run
 * and shape what each later visit reports.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassFieldQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IStackFrame;
import org.eclipse.mat.util.IProgressListener;

@Name("Discover Time")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@Help("Discover attribute looking like a time\n\n")
@CommandName("discover_time_info")
public class TimeAttributeDiscovery implements IQuery {

	@Argument
	public ISnapshot snapshot;
	
	@Argument(isMandatory = false)
	public IObject object;
	
	/**
	 * Depth is 1 at the starting object, so the default of 3 examines the start object and two
	 * levels of referents below it.
	 */
	@Argument(isMandatory = false)
	public long max_depth = 3; 
	
	@Argument(isMandatory = false)
	public boolean search_thread = false; 
	
	@Argument(isMandatory = false)
	public boolean match_method = false; 
	
	@Argument(isMandatory = false)
	public boolean remove_duplicated_object = true; 
	
	/**
	 * Class names on the current descent path, pushed before each recursive call and popped after
	 * it, rendered as a prefix in each result row; the start object's own class is never pushed.
	 */
	private Stack<String> nestedObjects = new Stack<String>(); 
	/**
	 * Ids already descended into across every frame and local of one run, so a shared object is
	 * examined only at its first visit, even if that visit was cut short by depth.
	 */
	private List<Integer>duplicated = new ArrayList<Integer>(); 
	/**
	 * Keys of object address plus attribute already written in thread mode, so one pair is linked
	 * only once.
	 */
	List<String> foundAttribute = new ArrayList<String>();  

	public IResult execute(IProgressListener listener) throws Exception 
	{
		List<BITableResultData> list = new ArrayList<BITableResultData>(); 
		
		if (search_thread) {
			IStackFrame[] frames = COGNOSBIHelper.getFrames(object, snapshot, true);
			if (frames !=null) {
				for(IStackFrame frame: frames) 
				{
					final String method = frame.getText();
					// The frame row must be added before its locals are scanned, because matches
					// are appended to whatever row is last in the list.
					COGNOSBIHelper.addRow(Arrays.asList(new String[] {method,""  }), list);
					
					for(int localId: frame.getLocalObjectsIds()) 
					{						
						IObject localObj = getObject(localId);		
						
						if (localObj == null) { continue; }
						discoveryTimeAttributes(localObj, list, 0, method);
					}
				}
			}
		} else {
			// The object is dereferenced with no null check, so it must be supplied when
			// search_thread is false.
			discoveryTimeAttributes(object, list, 0);
		}
		// The headers must match the row width: two cells per frame row in thread mode, four per
		// field row otherwise.
		if (search_thread) {
			return new QuerySpec("The following attritbutes look like timestamp", new BITableResult(list, snapshot, new String[] {"Call Stacks", "Elapsed Time"}));
		} else {
			return new QuerySpec("The following attritbutes look like timestamp", new BITableResult(list, snapshot, new String[] {"ClassName", "Attribute", "Time", "Elapsed Time"}));
		}
	}	
	/**
	 * Returns null when the object cannot be read; the caller skips it.
	 */
	private IObject getObject(int localId) 
	{
		IObject localObj=null; 
		try {
			localObj = snapshot.getObject(localId);
		}
		catch(Exception e)
		{
			// Prints the message to standard output, so null is returned.
			System.out.println(e.getMessage()); 
		}
		return localObj; 
	}
	private List<BITableResultData> discoveryTimeAttributes(IObject obj, List<BITableResultData> list, int depth) throws Exception, SnapshotException {			
		return discoveryTimeAttributes(obj, list, depth, null);	
	}
	private List<BITableResultData> discoveryTimeAttributes(IObject obj, List<BITableResultData> list, int depth, String method) throws Exception, SnapshotException {	
		
		// Incrementing before the check means a call entered at depth 3 with the default max_depth
		// of 3 returns at once.
		depth++;
		if (depth > max_depth) 
		{
			return list; 
		}
		// Children are handled before this object's own fields, so deeper matches appear above
		// shallower ones in the table.
		int []outbounds = snapshot.getOutboundReferentIds(obj.getObjectId());
		for(int i=0; i < outbounds.length; i++) {
			try{
				IObject o = snapshot.getObject(outbounds[i]);
				if (!MATHelper.isClassObject(o)) {
					// An id is marked the first time it is met; any later reference to it is
					// skipped with its whole subtree.
					if (remove_duplicated_object) {
						if (!duplicated.contains(o.getObjectId())) {
							duplicated.add(o.getObjectId());
						} else {
							continue;
						}
					}
					nestedObjects.push(MATHelper.getClassName(o));
					discoveryTimeAttributes(o, list, depth, method);
					nestedObjects.pop(); 					
				} 					
			}
			catch(Exception e) 
			{
			}
		} 
		try {
			String className = MATHelper.getClassName(obj);
			BIClassFieldQuery fldQuery = new BIClassFieldQuery(className, snapshot); 
			
			List<String> fs = fldQuery.getTimeLikeObjectAtttributes(true, snapshot);
			// Elapsed time is dump time minus field value; with a dump time of 1000 and a value of
			// 400, elapsed is 600.
			long baselineTimeStamp = COGNOSBIHelper.getDumpCreateTime(snapshot);
			HashMap<String, String[]> methodParameters = new HashMap<String, String[]>(); 
			if (method != null) 
			{
				// Returns at once unless match_method is set; if the frame text has no parentheses
				// the parse throws, and the catch below skips this object's fields.
				getMethodParameters(methodParameters, method);				
			}		
			for(String attr:fs) { 
	            //try to see whether its a timestamp
				Long attrValue = MATHelper.resolveValueLong(obj, attr);
				// only values newer than about 17 days before the dump time are taken
				if (attrValue !=null && attrValue > baselineTimeStamp - 1471228928L) 
				{ 
					long elapsedTime = (baselineTimeStamp - attrValue) ;
					if (elapsedTime < -500) { continue; } // allow a small negative difference to the dump time
					if (!search_thread) 
					{
						String objlink = MATHelper.getObjectHtmlLink(obj.getObjectAddress(), MATHelper.getClassName(obj)+"@"+COGNOSBIHelper.toHexShort(obj.getObjectAddress()));
						COGNOSBIHelper.addRow(Arrays.asList(new String[] {COGNOSBIHelper.getStackString(nestedObjects)+objlink, attr,  COGNOSBIHelper.getTimeStringWithLocalTimeZone(attrValue, snapshot), String.valueOf(elapsedTime)}), list);
					} 
					else 
					{
						// search_thread is always true in this branch, so the test comes down to
						// accepting all fields when match_method is off and only matching ones
						// when it is on.
						if ((search_thread && !match_method) || (search_thread && match_method && isMethodMatch(attr, methodParameters)))
						{
							// In thread mode a frame row is always added first, so the list is
							// never empty here and its last row is the current frame's row.
							BITableResultData lastRow = list.get(list.size()-1);
							String lastValue = lastRow.getValue(lastRow.size()-1);
							// The call records the pair as a side effect, so only the first
							// sighting of an address and attribute gets through.
							if (isAttributeFound(obj.getObjectAddress(), attr) ) 
							{
								continue; 
							}
							String objlink = MATHelper.getObjectHtmlLink(obj.getObjectAddress(), COGNOSBIHelper.getStackString(nestedObjects)+attr+"="+String.valueOf(elapsedTime)+"<br>");
							// Guards against appending the same link text twice to one cell.
							if (lastValue.indexOf(objlink) < 0) 
							{
								lastRow.setValue(lastRow.size()-1, lastValue+objlink);
							}
						}
					}	
				}				
			}
			
		}
		catch(Exception e) 
		{			
		}
		return list; 
	}
	private boolean isAttributeFound(long objectAddress, String attr) 
	{
		// The decimal address and attribute name are joined with no separator.
		String attrIdentifier=String.valueOf(objectAddress)+attr; 
		if(foundAttribute.contains(attrIdentifier))
		{
			return true; 
		}
		else {
			foundAttribute.add(attrIdentifier); 
			return false; 
		}
	}
	private void getMethodParameters(HashMap<String, String[]>methodParameters, String method) 
	{
		if (!match_method || method == null) {return; }
		// For the text "pkg.Cls.go(a/B;c/D)", parameters is "(a/B;c/D)", function becomes "go" and
		// the list becomes "B" and "D)"; for "pkg.Cls.run()" the list is empty.
		String parameters = method.substring(method.indexOf("("), method.indexOf(")")+1);
		String function = method.substring(0, method.indexOf(parameters));
		function = function.substring(function.lastIndexOf(".")+1);
		String[] parameterList = parameters.equals("()") ? new String[0] : parameters.split(";"); 
		for(int i=0; i < parameterList.length; i++) 
		{
			parameterList[i] = parameterList[i].substring(parameterList[i].lastIndexOf("/")+1, parameterList[i].length());
		}
		methodParameters.put(function, parameterList);		
	}

	private boolean isMethodMatch(String attr, HashMap<String, String[]>methodParameters) 
	{
		if (!match_method) 
		{ 
			return false; 
		} 
		// The map is filled with at most one entry per object, so this requires that the frame
		// text was parsed.
		if (methodParameters.size() != 1) 
		{
			return false; 
		}
		Iterator it = methodParameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String method = (String)pair.getKey(); 
            String[] values = (String[]) pair.getValue(); 
            // With no parameters a field matches when its name contains the method name; otherwise
            // it needs the method name and any one parameter's simple name.
            if (values.length==0) 
            {
            	if (attr.contains(method)) 
            	{
            		return true; 
            	}
            } else if (!attr.contains(method)) 
            {
            	continue;
            }
            if (values.length > 0) {
            	for(int i=0; i < values.length; i++) 
            	{
            		if (attr.contains(values[i])) 
            		{
            			return true; 
            		}
            	}
            }            
        }
		return false;
	}	
}
