/*
 * Registers a Memory Analyzer query, invoked by its command name, under the Data Access category;
 * execute returns a fixed text result and reads neither argument.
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

@Name("Configuration")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Data Access")
@CommandName("XQE Configuration")
@Help("Cognos Dyanmic Query Engine Configuration")
public class XQEConfiguration implements IQuery {
 
    @Argument
    public ISnapshot snapshot;
    
    /**
     * Marked non-mandatory, so the query runs whether or not an object is given.
     */
    @Argument(isMandatory=false)
    public IObject object;

    
    /**
     * Returns the same TextResult for every snapshot, with no heap access.
     */
    public IResult execute(IProgressListener listener) throws Exception
    {
    	return new TextResult("Under Construction");
    }
	
}
