/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

import org.eclipse.mat.util.IProgressListener;

/** A query: its @Argument fields are set by the host, then it is executed. */
public interface IQuery {
    IResult execute(IProgressListener listener) throws Exception;
}
