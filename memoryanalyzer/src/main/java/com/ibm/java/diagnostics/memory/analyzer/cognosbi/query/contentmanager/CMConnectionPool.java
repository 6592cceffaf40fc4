/*
 * Reports the settings of the Content Manager database connection pool as one summary table inside
 * a section. The inherited getResult collects objects of the pool class and calls resolveResult
 * for each one. Each call turns the six named fields into one row by way of a pool resolver. The
 * same attrs array serves as the field list and as the column headers, so each header lines up
 * with its value.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMConnectionPoolResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;

import java.util.ArrayList;
import java.util.Arrays;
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

@Name("Connection Pool")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@Help("Content Manager Connection Pool Setting Information")
@CommandName("cm_connection_pool")
public class CMConnectionPool extends BIClassBaseQuery implements IQuery {

	public IResult execute(IProgressListener listener) throws Exception 
	{
		String[] attrs = new String[] {"bConnectPoolInitialized_", "maxDBConnections_", "maxConnections_", "maxConWait_", "minIdleTime_", "cleanUpTime_"};
		String className = "com.cognos.cm.dbstore.CMDbConnectionPool";

		// Returns one row per object of the class; an empty list yields an empty summary table.
		List<BITableResultData> ret = getResult(className, Arrays.asList(attrs));
	    SectionSpec results = new SectionSpec("CM Database Connection Pool Info");
	    results.add(new QuerySpec("Summary", new BITableResult(ret,this.snapshot,attrs)));
		return results; 
	}

	@Override
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		// The resolver is retargeted by setAttribute before each resolve, so the row cells follow
		// attrs order exactly as the headers do.
		CMConnectionPoolResolver resolver = new CMConnectionPoolResolver();
		List<String> rowData = new ArrayList<String>();
	    for (String attr: attrs)
	    {
	    	resolver.setAttribute(attr);
	    	rowData.add(resolver.resolve(snapshot.getObject(objectId)));
	    }
	    BITableResultData biTableResultData = new BITableResultData(rowData);
	    ret.add(biTableResultData);
	}

	@Override
	protected Integer startExportObject(IObject object)
	{
		// Returns 0 without doing anything with the object.
		return 0;
	}
}
