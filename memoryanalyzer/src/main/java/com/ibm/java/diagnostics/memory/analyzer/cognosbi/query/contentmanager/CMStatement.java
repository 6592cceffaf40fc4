/*
 * Adds a Memory Analyzer query that tabulates SQL statement proxy objects found in the heap, one
 * row per object. execute names four fields to show and passes them with the class name to the
 * inherited retrieveResult. resolveResult then resolves those fields for one object ID through a
 * single reused resolver.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMStatementResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;

import java.util.ArrayList;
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
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("SQL Statements")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("Content Manager SQL Statement")
@CommandName("cm_SQL_statement")
public class CMStatement extends BIClassBaseQuery implements IQuery {
	@Override
	public IResult execute(final IProgressListener listener) throws Exception {
		// Field names as stored on the proxy objects; their order sets the order of the cells in
		// each row that resolveResult builds.
		String[] attrs = {"connectionID_",
				"statementID_",
				"statement_",
				"executeDuration"
		};
		String className = "com.cognos.cm.dbstore.StatementProxy";
		SectionSpec results = new SectionSpec("Content Manager SQL Statement");
		QuerySpec querySpec1 = retrieveResult(className, "SQL Statements", attrs, false);
		results.add(querySpec1);
		return results;
	}

	@Override
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		CMStatementResolver s = new CMStatementResolver();
		List<String> rowData = new ArrayList<>();

		// Each pass reloads the object by ID and resolves one attribute, so a row holds exactly
		// one cell per entry in attrs.
		for(String attr : attrs){
			s.setAttribute(attr);
			rowData.add(s.resolve(snapshot.getObject(objectId)));
		}
		BITableResultData biTableResultData = new BITableResultData(rowData);
		ret.add(biTableResultData);
	}

	@Override
	protected Integer startExportObject(IObject object) {
		return null;
	}
}
