/*
 * Reports how many garbage-collection roots a heap snapshot holds, as a one-line text result.
 */
package com.ibm.java.diagnostics.memory.analyzer.maximo.queries;

import com.ibm.java.diagnostics.memory.analyzer.maximo.MaximoUtilities;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.util.IProgressListener;

@Name("My Query")
@Category(MaximoUtilities.MENU_NAME)
@Help("Short description\n\n")
public class MyQuery implements IQuery {

    /**
     * The framework fills this in with the snapshot under analysis before execute runs.
     */
    @Argument
    public ISnapshot snapshot;
    
    public IResult execute(IProgressListener listener) throws Exception {
        // Report the number of GC roots in the snapshot
        int[] gcRootIds = snapshot.getGCRoots();
        // For a snapshot with 1250 roots the text is "# roots=1250".
        String someResult = "# roots=" + gcRootIds.length;

        return new TextResult(someResult, true);
    }

}
