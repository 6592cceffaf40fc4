/*
 * Runs an owner-object search in the heap snapshot, starting from a chosen object. It passes two
 * class-name lists, one holding className1 and one holding className2, to
 * SearchMostNearbyOwnerObject. It pages through the matches with getNextOwnerObjectNearby and
 * records each object's address link and the search's current method name as a table row. The row
 * count is capped by maxSearchCount, and the section title is taken from the class of the first
 * result.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.experiment;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchMostNearbyOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

public class TestSearch implements IQuery{
	
	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory=true)
	public String className1;
	
	@Argument(isMandatory=true)
	public String className2;
	
	@Argument(isMandatory=true)
	public boolean fromTop;
	
	@Argument(isMandatory=true)
	public IObject object;
	
	@Argument(isMandatory=true)
	public int maxNestedObjects = 3;
	
	@Argument(isMandatory=true)
	public int maxSearchCount = 1;
	
	int maxLength = 0;
	
	IObject largetObject = null; 
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		SearchMostNearbyOwnerObject search = new SearchMostNearbyOwnerObject(this.snapshot, this.maxNestedObjects);		
		// Frames outside Cognos code are not skipped during this search.
		search.setSkipNoneCognosFrame(false);
		
		List<String> classNames = new ArrayList<String>();
		classNames.add(this.className1);
		
		List<List<String>> ownerClassNamesLists = new ArrayList<List<String>>();
		List<String> class2 = Arrays.asList(this.className2);	
		
		// The lists are added in order, className1's list first.
		ownerClassNamesLists.add(classNames);
		ownerClassNamesLists.add(class2);
		
		search.setSearchFromTop(this.fromTop);
		
		IObject resultObject = search.getFirstOwnerObjectNearBy(this.object, ownerClassNamesLists);
		String[] searchResultTitle = {"Object Address","MethodName"};
		
		// The title is computed before the loop, from the first result only.
		SectionSpec results = new SectionSpec( new StringBuilder("Object Locations: ").append(MATHelper.getClassName(resultObject)).toString());
		
		List<BITableResultData> list = new ArrayList();
		int count = 0;
		// With maxSearchCount 1, one row is added, count becomes 1, the search advances once more,
		// and then the loop condition ends it.
		while(resultObject!=null && count < this.maxSearchCount){
			String objectLink = MATHelper.getObjectHtmlLink(resultObject.getObjectAddress(),COGNOSBIHelper.toHexShort(resultObject.getObjectAddress()));
			
			// The method name is read right after its object is found, before the search advances.
			String methodName=search.getCurrentMethod();
			
			COGNOSBIHelper.addRow(Arrays.asList(new String[] {objectLink, methodName }), list);
			if(count++>=this.maxSearchCount){
				break;
			}
			
			resultObject = search.getNextOwnerObjectNearby();
		}
		
		results.add(new QuerySpec("Object location", new BITableResult(list, this.snapshot, false, searchResultTitle)));
		return results;
	}


}
