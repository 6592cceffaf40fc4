/*
 * Lists Content Manager execution contexts found in the heap as a table. execute chooses the class
 * to report: when CMExecutionContextData exists, it asks retrieveResult for rows using a fixed
 * list of field names; otherwise it falls back to CMExecutionContext$Entry without such a list.
 * Both calls pass nStartTime_. resolveResult, overriding the base query, turns one object into one
 * row, with one cell per attribute, through a CMExecutionContextDataResolver.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMExecutionContextDataResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Execute Context")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("Current Execution Context")
@CommandName("cm_execution_context")
public class CMExecuteContextData extends BIClassBaseQuery implements IQuery {

	public IResult execute(IProgressListener listener) throws Exception {
		// Field names read from each context object; resolveResult emits the cells in this same
		// order.
		String attrs[] = new String[] { "threadName_", "sessionContext_", "requestContext_", "sIPFObjectPath_", "sIPFOperation_", "sIPFObjectType_", "sIPFOriginalObjectPath_", "currentUserPassportID_", "trustedServiceId_",
				"nStartTime_" };
		
		String className = "com.cognos.cm.server.CMExecutionContextData";
		// The true flag also matches subclasses; a null result selects the fallback entry class.
		Collection<IClass> context = snapshot.getClassesByName(className, true);

		SectionSpec results = new SectionSpec("Execute Context executionContexts");
		if (context != null) {
			QuerySpec querySpec1 = retrieveResult(className, "Entries", attrs, false, "nStartTime_");
			results.add(querySpec1);
		}
		else
		{
			QuerySpec querySpec1 = retrieveResult("com.cognos.cm.server.CMExecutionContext$Entry", "Entries", false, "nStartTime_");
			results.add(querySpec1);
		}
		return results;
	}

	@Override
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		CMExecutionContextDataResolver s = new CMExecutionContextDataResolver();
		List<String> rowData = new ArrayList<String>();
		for (String attr : attrs) {
			s.setAttribute(attr);
			String value = s.resolve(snapshot.getObject(objectId));
			rowData.add(value);
		}
		BITableResultData biTableResultData = new BITableResultData(rowData);
		ret.add(biTableResultData);
	}

	@Override
	protected Integer startExportObject(IObject object) {
		return 0;
	}
}
