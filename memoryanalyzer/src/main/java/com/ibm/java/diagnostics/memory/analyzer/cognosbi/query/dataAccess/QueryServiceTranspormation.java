/*
 * Registers a Memory Analyzer query under the Data Access category that takes a snapshot and an
 * optional object, and whose execute returns a fixed text result without reading either one.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.dataAccess;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("QueryService Transformation - Json, XML and Execution QuerySetV5")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Data Access")
@CommandName("json_xml_v5")
@Help("Current executing SQL Statements")
public class QueryServiceTranspormation implements IQuery {
 
    @Argument
    public ISnapshot snapshot;
    
    /**
     * Optional, so the query can be run without choosing an object.
     */
    @Argument(isMandatory=false)
    public IObject object;

    
    /**
     * Always returns the same TextResult and makes no snapshot lookups.
     */
    public IResult execute(IProgressListener listener) throws Exception
    {
    	return new TextResult("Under Construction");
    }
	
}
