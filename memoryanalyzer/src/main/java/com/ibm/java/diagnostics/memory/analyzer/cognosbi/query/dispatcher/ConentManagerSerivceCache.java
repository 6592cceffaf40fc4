/*
 * Registers a Dispatcher query under the disp_content_manager_service_cache command whose execute
 * returns a fixed text result. It also supplies resolveResult and startExportObject, which execute
 * itself does not call.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dispatcher;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMCacheConfigResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BaseQuery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Help("Content Manager Service Cache")
@CommandName("disp_content_manager_service_cache")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Dispatcher")
@Name("Content Manager Service Cache")
public class ConentManagerSerivceCache extends BaseQuery implements IQuery {


	@Override
	public IResult execute(IProgressListener listener) throws Exception {			
		return new TextResult("Under Construction");
	}
	


	/**
	 * Builds a single row for the object. One CMCacheConfigResolver is reused, with its attribute
	 * switched before each resolve, so columns follow the order of attrs: attrs [a, b] gives the
	 * row [value of a, value of b].
	 */
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		CMCacheConfigResolver resolver = new CMCacheConfigResolver();
		List<String> rowData = new ArrayList<String>();
		for(String attr: attrs) {
			resolver.setAttribute(attr);
			rowData.add(resolver.resolve(snapshot.getObject(objectId)));			
		}
		BITableResultData biTableResultData = new BITableResultData(rowData);
		ret.add(biTableResultData);		
		
	}

	/**
	 * Returns 0 whatever object is passed.
	 */
	protected Integer startExportObject(IObject object) {
		return 0;
	}
}
