/*
 * Reports when the request running on a chosen thread started. `BIRuleLibrary.getCurrentTime`
 * derives a start time from the thread through an owner-object search, and
 * `COGNOSBIHelper.displayTime` turns that time into Type/Detail rows shown as one table under
 * "Start Time".
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.SearchOwnerObject;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef.BIRuleLibrary;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.mat.util.IProgressListener;

@Name("Current")
@Category("IBM Extensions/Cognos Analytics Extensions/Find/Time")
@Help("Search current request execution time in the  thread\n\n")
@CommandName("search_current_request_execution_time_info")
public class SearchCurrentExecutionTime implements  IQuery {
    @Argument
	public ISnapshot snapshot;

	@Argument(isMandatory = true)
	public IObject object;

	public int maxNestedObjects = 3;
	public int maxNestedXMLElements = 100;

	public int maxSiblingCount = 2000;
	public IResult execute(IProgressListener listener)throws Exception {
		String sectionTitle = "Start Time";
		// Passed to `getCurrentTime` and not read again here.
		List<String>	unknownThreadClasses = new  ArrayList<String>();
		// Built without a depth bound, unlike the searches in `SearchConverstation`.
		SearchOwnerObject search = new SearchOwnerObject(snapshot);
		long startTime = BIRuleLibrary.getCurrentTime(snapshot, object.getObjectId(),  search, unknownThreadClasses ,listener);
		List<BITableResultData> list = COGNOSBIHelper. displayTime(startTime,snapshot     );
		return  new QuerySpec(
				sectionTitle,  new BITableResult( list, snapshot,  new String[] {"Type", "Detail"})); 

	}

}
