/*
 * Shows the Content Manager cache configuration as one section holding two tables, one for
 * HandlerConfig instances and one for CacheValidator instances. Both tables come from
 * retrieveResult, inherited from BIClassBaseQuery, while resolveResult here supplies how each
 * object becomes a row.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dispatcher;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMCacheConfigResolver;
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

@Help("Content Manager Service Cache Configuration")
@CommandName("disp_content_manager_service_cache_configuration")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Dispatcher")
@Name("Content Manager Service Cache Configuration")
public class ConentManagerSerivceCacheConfig extends BIClassBaseQuery implements IQuery {


	@Override
	public IResult execute(IProgressListener listener) throws Exception {			
		SectionSpec results = new SectionSpec("Content Manager Cache Configuration");
		QuerySpec querySpec1 = retrieveResult("com.cognos.pogo.contentmanager.cache.HandlerConfig", "HandlerConfig");
		QuerySpec querySpec2 = retrieveResult("com.cognos.pogo.contentmanager.cache.CacheValidator", "CacheValidator");
		// The order of the add calls sets the order in which the two tables appear in the section.
		results.add(querySpec1);
		results.add(querySpec2);		
		return results;
	}
	


	@Override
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

	@Override
	protected Integer startExportObject(IObject object) {
		return 0;
	}
}
