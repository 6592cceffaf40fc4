/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** The result of a query. */
public interface IResult {
    ResultMetaData getResultMetaData();
}
