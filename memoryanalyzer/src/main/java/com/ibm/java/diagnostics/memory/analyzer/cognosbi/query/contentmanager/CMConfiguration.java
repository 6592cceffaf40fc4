/*
 * Builds the Content Manager configuration report as one section holding two tables. The first
 * table comes from objects of the configuration class and reads their properties_ field; the
 * second comes from the servlet class and passes no field list. Inherited helpers collect the
 * matching objects and call resolveResult once per object. Each call turns the requested fields
 * into one table row by way of a configuration resolver.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.contentmanager;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMConfigurationResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;

import java.io.IOException;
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

@Name("Configuration") 
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Content Manager")
@CommandName("cm_configuration") 
@Help("Cognos Content Manager Execution Context")
public class CMConfiguration extends BIClassBaseQuery implements IQuery {

	List<Integer> objSearched = new ArrayList<Integer>();
	public int maxDepth=100; 
	

	public IResult execute(IProgressListener listener) throws Exception 
	{
		String[] attrs = new String[] {"properties_"};
		SectionSpec results = new SectionSpec("Content Manager Configuration");
		QuerySpec querySpec1 = retrieveResult("com.cognos.cm.server.CMConfiguration", "Configuration", attrs);
		// No attribute list is given here, so the columns of this table depend on the inherited
		// overload.
		QuerySpec querySpec2 = retrieveResult("com.cognos.cm.server.CMServlet", "Servlet Configuration");
		results.add(querySpec1);
		results.add(querySpec2);
		return results; 
	}

	@Override
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		// A new resolver is made for each object; setAttribute must run before each resolve so
		// that it reads that field, and the row cells keep the order of attrs.
		CMConfigurationResolver resolver = new CMConfigurationResolver();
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
	protected Integer startExportObject(IObject obj) throws IOException, Exception
	{
		// Returns 0 without doing anything with the object.
		return 0;
	}
}
