/*
 * Registers a Memory Analyzer query in the Data Access category, invoked by its command name; its
 * execute returns a constant text result without reading the snapshot or object.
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

@Name("MDX Statements")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Data Access")
@CommandName("XQE MDX Statement")
@Help("Current executing MDX Statements")
public class XQEMDXStatement implements IQuery {
 
    @Argument
    public ISnapshot snapshot;
    
    /**
     * Non-mandatory, so the query may be started without an object.
     */
    @Argument(isMandatory=false)
    public IObject object;

    
    /**
     * Returns an identical TextResult on each call and looks nothing up.
     */
    public IResult execute(IProgressListener listener) throws Exception
    {
    	return new TextResult("Under Construction");
    }
	
}
