/*
 * Adds a Memory Analyzer query that reports the heap's lock manager context objects as a table
 * section. execute hands the class name to the inherited retrieveResult and wraps the returned
 * query in a section. resolveResult turns one object into one row by resolving each requested
 * attribute in turn.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMLockManagerContextResolver;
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

@Name("Lock Manager Context")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("Lock Manager Context")
@CommandName("cm_lock_manager_context")
public class CMLockManagerContext extends BIClassBaseQuery implements IQuery {
	@Override
	public IResult execute(final IProgressListener listener) throws Exception {
		String className = "com.cognos.cm.locking.CMLockManagerContext";
		SectionSpec results = new SectionSpec("Lock Manager Context");
		// This call passes no attribute array, so the attribute names later handed to
		// resolveResult come from the inherited code rather than from this class.
		QuerySpec querySpec1 = retrieveResult(className, "Entries", false);
		results.add(querySpec1);
		return results;
	}

	@Override
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		// One resolver serves every column: setAttribute is reset before each resolve, so the
		// cells stay in the same order as attrs.
		CMLockManagerContextResolver s = new CMLockManagerContextResolver();
		List<String> rowData = new ArrayList<>();

		for(String attr : attrs){
			s.setAttribute(attr);
			rowData.add(s.resolve(snapshot.getObject(objectId)));
		}
		BITableResultData biTableResultData = new BITableResultData(rowData);
		ret.add(biTableResultData);
	}

	/**
	 * Returns 0, whereas the other queries in this package return null here.
	 */
	@Override
	protected Integer startExportObject(IObject object) {
		return 0;
	}
}
